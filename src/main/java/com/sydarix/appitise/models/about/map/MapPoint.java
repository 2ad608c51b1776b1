/*
 * A map landmark read from JSON whose marker icon is scaled, rotated by a bearing and anchored at
 * an offset, and which can blink as a light following a flash-pattern string. parse builds the
 * marker, then buildAnimation turns the pattern into a SeriesAnimation of pauses and flashes.
 * startFlash runs that series on a view. When the series ends, a listener hides the view, waits on
 * a background thread until the delay since the last start has passed, and then restarts the
 * series on the activity's UI thread, so the cycle repeats.
 */
package com.sydarix.appitise.models.about.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.biz.Landmark;
import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.utils.MapUtils;

import org.json.JSONObject;

public class MapPoint extends Landmark {
	
	private boolean flashing;
	private double delaySeconds;
	String flashPattern;
	private float bearing;
	private Point offset = new Point(0, 0);
	private Point callout = new Point(0, 0);
	long lastFlashTime;
	
	private int color;

	private Drawable markerIcon;
	/**
	 * Number of flashes in the first burst, and in an optional second burst after a long pause;
	 * both are set from the pattern.
	 */
	private int flashCount = 1;
	private int extraFlashCount = 0;
	
	/**
	 * Each flash lasts 200 ms and each gap before it lasts 300 ms, so one gap plus one flash takes
	 * 500 ms.
	 */
	private static long flashDuration = 200;
	private static long gapDuration = 500 - flashDuration;
	private static long longPauseDuration = 1000;
	/**
	 * view, activity and lastFlashTime are set by startFlash and read by the restart listener, so
	 * startFlash must run before the series first ends.
	 */
	View view;
	Animation flashAnimation;
	Activity activity;
	
	private static Animation createFlash() {
		Animation anim = new FlashAnimation();
		anim.setDuration(flashDuration);
		return anim;
	}
	
	private static Animation createPause(long duration) {
		Animation anim = new PauseAnimation();
		anim.setDuration(duration);
		return anim;
	}

	public final boolean isFlashing() {
		return flashing;
	}

	public final int getColor() {
		return color;
	}

	/**
	 * Starts the flash cycle on the given light view, which blinks on the activity's UI thread
	 * until it leaves the screen.
	 */
	public final void startFlash(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
		// The delay is measured from this start, not from the end of the series.
		lastFlashTime = System.currentTimeMillis();
		// flashAnimation is built only when the pattern has at least three space-separated parts.
		flashAnimation.reset();
		view.startAnimation(flashAnimation);
	}

	public static MapPoint parse(JSONObject json) {
		MapPoint result = new MapPoint();
		result.setName(json.optString("title"));
		result.setLocation(MapUtils.parsePoint(json.optJSONObject("location")));
		result.delaySeconds = 0.0;
		result.flashing = false;
		result.flashPattern = json.optString("flashPattern");
		result.bearing = (float) json.optDouble("bearing", 0);
		result.offset = MapUtils.toPoint(json, "offset");
		result.callout = MapUtils.toPoint(json, "callout");
		// Without a marker asset the landmark keeps no custom icon.
		DownloadableAsset icon = DownloadableAsset.fromJson(json.optJSONObject("marker"));
		
		if (icon != null) {
			Drawable drawable = AppManager.getInstance().loadDrawable(icon, AppManager.getInstance().dpToPx(70), AppManager.getInstance().dpToPx(70));

			float scale = 1.5f;
			float bearing = result.bearing;
			Point offset = result.offset;
			Bitmap rotated = null;
			Matrix matrix = null;

			Drawable marker = null;
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			// The intrinsic size is scaled by 1.5 and then converted by dpToPx; for example, a 40
			// by 60 icon becomes 60 by 90 before density conversion.
			int newWidth = (int)(AppManager.getInstance().dpToPx(width * scale));
			int newHeight = (int)(AppManager.getInstance().dpToPx(height * scale));

			Point size = new Point(newWidth, newHeight);
			Bitmap src = ( (BitmapDrawable)drawable ).getBitmap();
			// A square bitmap of the larger side holds the marker; 60 by 90 gives a 90 by 90
			// bitmap.
			int outDim = Math.max(size.x, size.y);

			// get coordinates of point we are pivoting around before scaling
			// we need this to map initial offset to the new scale
			float[] offArr = new float[2];
			// The offset is in source-bitmap pixels and goes through the same matrix as the image,
			// so the anchor stays on the same spot of the marker.
			offArr[0] = offset.x;
			offArr[1] = offset.y;

			// perform scaling and rotation
			Bitmap.Config dest = Bitmap.Config.ARGB_8888;
			matrix = new Matrix();

			float sx = (float)size.x / src.getWidth();
			float sy = (float)size.y / src.getHeight();

			rotated = Bitmap.createBitmap(outDim , outDim , dest);
			// Rotation is about the source centre before scaling, so sx and sy then stretch the
			// rotated image to the target size.
			matrix.setRotate(bearing, src.getWidth() / 2, src.getHeight() / 2);
			matrix.postScale(sx, sy);

			// center the image horizontally and align it to the bottom
			matrix.postTranslate((outDim - size.x) / 2, outDim - size.y);
			Canvas canvas = new Canvas(rotated);
			canvas.drawBitmap(src, matrix, null); // draw the scaled and rotated bitmap

			marker = new BitmapDrawable(rotated);

			matrix.mapPoints(offArr); // map the offset into the rotated bitmap
			Point anchor = new Point((int)offArr[0], (int)offArr[1]);
			Rect rect = new Rect(0, 0, outDim, outDim);
			// Shifting the bounds by minus the anchor puts the mapped offset point at the
			// drawable's origin.
			rect.offset(-anchor.x, -anchor.y);
			marker.setBounds(rect);
			result.markerIcon = marker;

			result.setIcon(result.markerIcon);
		}
		// The contact is cleared here; MapPointsAboutPage later sets one for the point named
		// Clubhouse.
		result.setContact(null);
		result.buildAnimation();

		return result;
	}
	
	/**
	 * Reads space-separated parts. The first part is skipped. An optional count follows, either a
	 * number such as "3" or a bracketed sum such as "(2+1)". The next part's first letter picks
	 * the colour, and an optional last part, with its final character dropped, gives the delay in
	 * seconds. Example: "X (2+1) R 10s" gives 2 flashes, then 1 extra flash, in red, with a 10
	 * second delay.
	 */
	private void buildAnimation() {
		if (this.flashPattern != null) {
			String[] parameters = this.flashPattern.split(" ");

			// Fewer than three parts leaves the point not flashing and without an animation; this
			// includes the empty string that optString gives for a missing pattern.
			if (parameters.length < 3)
				this.flashing = false;
			else {
				int nextParam = 1;
				char param = parameters[nextParam].charAt(0);

				if (Character.isDigit(param) || (param == '(')) {
					if (Character.isDigit(param)) {
						this.flashCount = Integer.valueOf(parameters[nextParam]);
						this.extraFlashCount = 0;
					} else {
						String[] counts = parameters[nextParam].substring(1, parameters[nextParam].length() - 1).split("\\+");

						this.flashCount = Integer.valueOf(counts[0]);
						this.extraFlashCount = Integer.valueOf(counts[1]);
					}
					nextParam++;
				}

				// Any letter other than R or G gives white.
				this.color = Color.WHITE;

				switch (parameters[nextParam].charAt(0)) {
				case 'R':
					this.color = Color.RED;
					break;
				case 'G':
					this.color = Color.GREEN;
					break;
				}

				nextParam++;

				// Without a delay part, delaySeconds keeps the 0 set in parse, so the next cycle
				// starts as soon as the series ends.
				if (parameters.length > nextParam) {
					this.delaySeconds = Double.valueOf(parameters[nextParam].substring(0, parameters[nextParam].length() - 1));
				}

				SeriesAnimation flashes = new SeriesAnimation();

				// With counts 2 and 1 this builds gap, flash, gap, flash, a 1000 ms pause, gap,
				// flash: 500 + 500 + 1000 + 500 = 2500 ms in all.
				for (int i = 0; i < this.flashCount; i++) {
					flashes.addAnimation(createPause(gapDuration));
					flashes.addAnimation(createFlash());
				}

				if (this.extraFlashCount > 0) {
					flashes.addAnimation(createPause(longPauseDuration));

					for (int i = 0; i < this.extraFlashCount; i++) {
						flashes.addAnimation(createPause(gapDuration));
						flashes.addAnimation(createFlash());
					}
				}

				final long duration = (long) (delaySeconds * 1000);
				// SeriesAnimation uses this value only as the minimum time since start before it
				// may report the end, so 1 ms lets the series end as soon as its last child
				// finishes.
				flashes.setDuration(1);
				// A count of 0 with no extra flashes leaves the series empty and the point not
				// flashing.
				this.flashing = (flashes.getAnimations().size() > 0);
				flashes.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation arg0) {
						// The light stays hidden while the background thread waits for the next
						// cycle.
						view.setVisibility(View.INVISIBLE);
	                    // start a new thread since we don't want to block the UI thread
	                    Thread  thread = new Thread(new Runnable() {

	                        @Override
	                        public void run() {
	                            try {
	                                // Polls every 50 ms until the delay has passed since the last
	                                // start; with a 10 s delay and a 2.5 s series, it waits about
	                                // 7.5 s after the end.
	                                while (System.currentTimeMillis() - lastFlashTime < duration) {
	                                    Thread.sleep(50);
	                                }

	                                // View calls must run on the UI thread, so the restart is
	                                // posted there.
	                                activity.runOnUiThread(new Runnable() {
	                                    @Override
	                                    public void run() {
	                                        // This new start time drives the next wait.
	                                        lastFlashTime = System.currentTimeMillis();
	                                        view.setVisibility(View.VISIBLE);

	                                        flashAnimation.reset();
	                                        view.startAnimation(flashAnimation);
	                                    }
	                                });
	                            } catch (InterruptedException e) {
	                                e.printStackTrace();
	                            }
	                        }
	                    }); thread.start();
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}

				});


				this.flashAnimation = flashes;

			}

		}
	}
}
