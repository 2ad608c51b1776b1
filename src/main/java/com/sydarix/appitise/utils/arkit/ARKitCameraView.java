/*
 * Shows the device camera's live preview in a SurfaceView. The surface callback drives the
 * camera's lifecycle: surfaceCreated opens the camera and binds it to this view's holder,
 * surfaceChanged picks a preview size and starts the preview, and surfaceDestroyed releases the
 * camera. The static lookup of getSupportedPreviewSizes decides whether the size comes from the
 * supported list or from the surface dimensions.
 */
package com.sydarix.appitise.utils.arkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ARKitCameraView extends SurfaceView {
	SurfaceHolder surfaceHolder;
	Camera camera;
	/**
	 * Stays null when Camera.Parameters has no getSupportedPreviewSizes, which makes
	 * surfaceChanged fall back to half the surface size.
	 */
	static Method previewSizesMethod = null;

	

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = null;
			if (previewSizesMethod != null) {
				try {
					// find the best size:
					@SuppressWarnings("unchecked")
					final List<Camera.Size> sizes = (List<Camera.Size>) previewSizesMethod.invoke(parameters);
					// Keeps the supported size whose width/height ratio is closest to the
					// surface's. For an 800x480 surface (ratio about 1.67), 640x384 beats 640x480.
					// Strict less-than keeps the first of equally close sizes.
					float objectiveRatio = (float)width / (float)height;
					float minimalAspect   = 100000;
					for (Camera.Size s : sizes) {
						float aspect = Math.abs((float)s.width/(float)s.height - objectiveRatio);
						if (aspect < minimalAspect) {
							size = s;
							minimalAspect = aspect;
						}
					}
				} catch (final IllegalArgumentException e) {
					e.printStackTrace();
				} catch (final IllegalAccessException e) {
					e.printStackTrace();
				} catch (final InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			// For an 800x480 surface with no chosen size, this asks for 400x240.
			if (size != null)
				parameters.setPreviewSize(size.width, size.height);
			else
				parameters.setPreviewSize(width/2, height/2);
			camera.setParameters(parameters);
			
			camera.startPreview();
		}

		public void surfaceCreated(SurfaceHolder holder) {
			// surfaceChanged uses the camera opened here, so it relies on this callback running
			// first.
			camera = Camera.open();

			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			String info = "size: " + size.width + ":" + size.height;
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Throwable t) {
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			releaseCamera();
		}
	};

	static {
		try {
			previewSizesMethod = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
		} catch (NoSuchMethodException e) { }
	}

	public ARKitCameraView(final Context context) {
		super(context);

		surfaceHolder = getHolder();
		// The push-buffer type is what camera preview needs on older Android versions.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(surfaceCallback);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Unlike the one-argument constructor, this one leaves the background color unchanged.
	 */
	public ARKitCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);

		surfaceHolder = getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(surfaceCallback);
	}

		
	public final void releaseCamera(){
		if(camera != null) camera.release();
	}

	@Override 
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
