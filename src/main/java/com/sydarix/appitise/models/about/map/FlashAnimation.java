/*
 * Scales a view up from nothing to full size and back down again, about its centre, to draw a
 * single flash.
 */
package com.sydarix.appitise.models.about.map;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlashAnimation extends Animation {
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float scale;

		// With a threshold of 0.2, the first fifth of the time grows and the rest shrinks. At 0.1
		// the scale is 1 - 0.1/0.2 = 0.5, at 0.6 it is 1 - 0.4/0.8 = 0.5, and at 1.0 it is 0.
		if (interpolatedTime > this.flashThreshold) {
			// shrink back from full size to nothing
			float progress = (interpolatedTime - this.flashThreshold) / (1.0f - this.flashThreshold);
			scale = 1.0f - progress;
		} else {
			// grow from nothing to full size
			float progress = 1.0f - (this.flashThreshold - interpolatedTime) / this.flashThreshold;
			scale = progress;
		}

		t.getMatrix().setScale(scale, scale, this.pivotX, this.pivotY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The pivot is resolved here because the view sizes are only known at initialize; 0.5
		// relative to self is the centre.
		this.pivotX = resolveSize(this.pivotXType, this.pivotXValue, width, parentWidth);
		this.pivotY = resolveSize(this.pivotYType, this.pivotYValue, height, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	@Override
	public boolean willChangeTransformationMatrix() {
		return true;
	}

	private float flashThreshold = 0.2f;
	private float pivotX;
	private float pivotXValue = 0.5f;
	private int pivotXType = Animation.RELATIVE_TO_SELF;
	private float pivotY;
	private float pivotYValue = 0.5f;
	private int pivotYType = Animation.RELATIVE_TO_SELF;
}
