/*
 * Scales the view to zero for its whole duration, so it acts as a timed, invisible gap between
 * flashes.
 */
package com.sydarix.appitise.models.about.map;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PauseAnimation extends Animation
{
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		t.getMatrix().setScale(0, 0);
	}
	
}
