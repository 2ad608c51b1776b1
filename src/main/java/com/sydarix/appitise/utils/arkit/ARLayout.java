package com.sydarix.appitise.utils.arkit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.Vector;

/**
 * The AR overlay over the camera preview. It reads the heading and tilt of the camera (the back
 * of a device held in landscape) from the accelerometer and magnetometer, and places each pin
 * where its bearing from the current location falls in the camera's field of view: x from the
 * bearing minus the heading, y from the tilt (pins sit on the horizon), the icon scaled down with
 * distance. Index 0 of the pin list is drawn last and hit first, so it is the front pin; with
 * sorting on, the list is kept nearest first.
 */
public class ARLayout extends View implements SensorEventListener {

	/** Field of view of the camera across the screen width and height, in degrees. */
	public static final float HORIZONTAL_FOV = 60f;
	public static final float VERTICAL_FOV = 40f;

	private final SensorManager sensorManager;
	private final Vector<ARSphericalView> pins = new Vector<ARSphericalView>();
	private final GpsIndicator gpsIndicator;
	private final float screenWidth;
	private final float screenHeight;
	private boolean sortPins;
	private boolean listening;
	private Location curLocation;
	private float[] gravity;
	private float[] geomagnetic;
	private float heading;
	private float pitch;

	public ARLayout(Context context, Activity activity) {
		super(context);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The activity is landscape: the long side is the width.
		screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
		gpsIndicator = new GpsIndicator(context);
		gpsIndicator.setXOld(10 * metrics.density);
		gpsIndicator.setYOld(10 * metrics.density);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		startSensors();
	}

	private void startSensors() {
		if (!listening) {
			listening = true;
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/** Stops the sensors; they start again when the layout's window is shown again. */
	public final void stop() {
		sensorManager.unregisterListener(this);
		listening = false;
	}

	public final void destroy() {
		stop();
		pins.clear();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE) {
			startSensors();
		}
	}

	public final void setSortPins(boolean sortPins) {
		this.sortPins = sortPins;
	}

	public final float getScreenWidth() {
		return screenWidth;
	}

	public final float getScreenHeight() {
		return screenHeight;
	}

	public final Vector<ARSphericalView> getPins() {
		return pins;
	}

	public final void clearPins() {
		pins.clear();
	}

	public final GpsIndicator getGpsIndicator() {
		return gpsIndicator;
	}

	public final Location getCurLocation() {
		return curLocation;
	}

	public final void setCurLocation(Location location) {
		curLocation = location;
		ARSphericalView.lastLocation = location;
		invalidate();
	}

	/** Compass bearing of the camera's view, degrees 0..360. */
	public final float getHeading() {
		return heading;
	}

	/** Tilt of the camera's view above the horizon, degrees. */
	public final float getPitch() {
		return pitch;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			gravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}
		float[] r = new float[9];
		if (gravity != null && geomagnetic != null && SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
			// The camera looks along the device's -Z axis; its world direction (east, north, up)
			// is minus the third column of the rotation matrix.
			float east = -r[2], north = -r[5], up = -r[8];
			heading = (float) ((Math.toDegrees(Math.atan2(east, north)) + 360) % 360);
			pitch = (float) Math.toDegrees(Math.asin(Math.max(-1f, Math.min(1f, up))));
			invalidate();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** Places every pin for the current location, heading and tilt. */
	public final void updatePins() {
		for (ARSphericalView pin : pins) {
			if (curLocation == null) {
				pin.setVisible(false);
				continue;
			}
			pin.setDistance(curLocation.distanceTo(pin.getLocation()));
			pin.setAzimuth(curLocation.bearingTo(pin.getLocation()));
			pin.setInclination(0);
			float delta = ((pin.getAzimuth() - heading) % 360 + 540) % 360 - 180;
			int x = (int) (screenWidth / 2 + delta / HORIZONTAL_FOV * screenWidth);
			int y = (int) (screenHeight / 2 + (pitch - pin.getInclination()) / VERTICAL_FOV * screenHeight);
			pin.setVisible(Math.abs(delta) <= HORIZONTAL_FOV / 2 + 10);
			pin.setScale(scaleFor(pin.getDistance()));
			pin.setXOld(x);
			pin.setYOld(y);
			// The pin draws its icon with the bottom centre on (left, top).
			pin.layout(x, y, x + 1, y + 1);
		}
		// Sorted on the distances just computed.
		if (sortPins) {
			Collections.sort(pins);
		}
	}

	/** 1 up close, shrinking to half at 500 m and beyond, in steps of 0.05. */
	public static float scaleFor(float distance) {
		float scale = Math.max(0.5f, 1f - distance / 1000f);
		return Math.round(scale * 20) / 20f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		updatePins();
		for (int i = pins.size() - 1; i >= 0; i--) {
			pins.get(i).draw(canvas);
		}
		gpsIndicator.draw(canvas);
	}

	/** The front-most visible pin whose icon or callout is under (x, y), or null. */
	public final ARSphericalView pinAt(float x, float y) {
		float density = getResources().getDisplayMetrics().density;
		for (ARSphericalView pin : pins) {
			if (pin.isVisible() && Math.abs(x - pin.getLeft()) <= 40 * density
					&& y <= pin.getTop() && y >= pin.getTop() - 130 * density) {
				return pin;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ARSphericalView pin = pinAt(event.getX(), event.getY());
		if (pin != null) {
			boolean handled = pin.onTouchEvent(event);
			invalidate();
			return handled;
		}
		return super.onTouchEvent(event);
	}
}
