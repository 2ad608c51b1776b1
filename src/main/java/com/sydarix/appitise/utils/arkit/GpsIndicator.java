package com.sydarix.appitise.utils.arkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * GPS accuracy badge drawn by the ARLayout at its top left corner: three bars, lit by accuracy
 * (under 10 m: three green, under 30 m: two yellow, else one red; grey until a fix arrives).
 */
public class GpsIndicator extends MagnitudeStaticView {

	private float accuracy = -1;

	public GpsIndicator(Context context) {
		super(context);
	}

	public final void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public final float getAccuracy() {
		return accuracy;
	}

	/** 0 without a fix, else 1..3 bars. */
	public final int getBars() {
		if (accuracy < 0) {
			return 0;
		}
		return accuracy < 10 ? 3 : accuracy < 30 ? 2 : 1;
	}

	@Override
	public void draw(Canvas c) {
		if (!isVisible()) {
			return;
		}
		float unit = getResources().getDisplayMetrics().density * 6;
		int bars = getBars();
		int color = bars == 3 ? Color.GREEN : bars == 2 ? Color.YELLOW : Color.RED;
		Paint paint = getPaint();
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < 3; i++) {
			paint.setColor(i < bars ? color : Color.GRAY);
			float left = getXOld() + i * unit * 1.5f;
			float bottom = getYOld() + unit * 3;
			c.drawRect(left, bottom - unit * (i + 1), left + unit, bottom, paint);
		}
		paint.setColor(Color.WHITE);
		paint.setTextSize(unit * 2);
		c.drawText(accuracy < 0 ? "GPS" : "GPS " + (int) accuracy + " m", getXOld() + unit * 5, getYOld() + unit * 3, paint);
	}
}
