/*
 * Stand-in for Google Play services maps v2 GoogleMap (not available here). It keeps what the app
 * gives it (markers, polygons, the camera's bounds, the map type, the listeners), takes the
 * "my location" fix from the platform LocationManager (GPS provider) while the layer is enabled,
 * and calls the listeners when the user taps its view (or a test calls performMapClick /
 * performMarkerClick). Its view draws no map tiles: a plain background, the polygons, the marker
 * images and the location dot, placed linearly inside the camera's bounds.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers, polygons, camera bounds and the location fix as plain state and redraws its own
 * view after each change; unlike the Maps SDK, it also exposes getView, getMarkers, getPolygons,
 * getCameraBounds and the perform calls for tests.
 */
public class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final Context context;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polygon> polygons = new ArrayList<Polygon>();
	private final UiSettings uiSettings = new UiSettings();
	private final MapSurface view;
	private int mapType = MAP_TYPE_NORMAL;
	private LatLngBounds cameraBounds;
	private boolean myLocationEnabled;
	private Location myLocation;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMyLocationChangeListener myLocationChangeListener;

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			myLocation = location;
			view.invalidate();
			if (myLocationChangeListener != null) {
				myLocationChangeListener.onMyLocationChange(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	GoogleMap(Context context) {
		this.context = context;
		this.view = new MapSurface(context);
	}

	View getView() {
		return view;
	}

	public void setMapType(int type) {
		mapType = type;
		view.invalidate();
	}

	public int getMapType() {
		return mapType;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		// The application's LocationManager: the one the app's own listeners use.
		LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		if (enabled) {
			Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) {
				myLocation = last;
			}
			// Only the GPS provider is used, whereas the Maps SDK feeds the location layer from
			// its own location source.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener, Looper.getMainLooper());
		} else {
			lm.removeUpdates(locationListener);
			myLocation = null;
		}
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** The last fix of the location layer, null while it is off or has none. */
	public Location getMyLocation() {
		return myLocation;
	}

	/**
	 * Padding is ignored here, unlike the Maps SDK, which insets the bounds by that many pixels. A
	 * centre update keeps the current span, or 0.01 degrees each way before any bounds: bounds
	 * 10..12 latitude and target 20 give 19..21.
	 */
	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			cameraBounds = update.bounds;
		} else {
			double halfLat = cameraBounds != null ? (cameraBounds.northeast.latitude - cameraBounds.southwest.latitude) / 2 : 0.005;
			double halfLng = cameraBounds != null ? (cameraBounds.northeast.longitude - cameraBounds.southwest.longitude) / 2 : 0.005;
			cameraBounds = new LatLngBounds(new LatLng(update.target.latitude - halfLat, update.target.longitude - halfLng),
					new LatLng(update.target.latitude + halfLat, update.target.longitude + halfLng));
		}
		view.invalidate();
	}

	/** No animation here: the camera moves at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** The bounds the camera shows, null before the first camera update. */
	public LatLngBounds getCameraBounds() {
		return cameraBounds;
	}

	public Projection getProjection() {
		return new Projection(cameraBounds, view.getWidth(), view.getHeight());
	}

	public void clear() {
		markers.clear();
		polygons.clear();
		view.invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options, polygons);
		polygons.add(polygon);
		view.invalidate();
		return polygon;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polygon> getPolygons() {
		return polygons;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	/** A tap on the map (not on a marker) at this point. */
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	/** A tap on this marker; returns whether the listener consumed it. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	private final class MapSurface extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MapSurface(Context context) {
			super(context);
		}

		private float x(double lng) {
			return getProjection().toScreenLocation(new LatLng(cameraBounds.northeast.latitude, lng)).x;
		}

		private float y(double lat) {
			return getProjection().toScreenLocation(new LatLng(lat, cameraBounds.southwest.longitude)).y;
		}

		private LatLng toLatLng(float px, float py) {
			return getProjection().fromScreenLocation(new android.graphics.Point((int) px, (int) py));
		}

		private void addRing(Path path, List<LatLng> ring) {
			for (int i = 0; i < ring.size(); i++) {
				float px = x(ring.get(i).longitude), py = y(ring.get(i).latitude);
				if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
			}
			path.close();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(mapType == MAP_TYPE_NORMAL ? Color.rgb(0xee, 0xee, 0xe4) : Color.rgb(0x4a, 0x6b, 0x3c));
			if (cameraBounds == null) {
				return;
			}
			for (Polygon polygon : polygons) {
				Path path = new Path();
				addRing(path, polygon.getOptions().getPoints());
				canvas.save();
				for (List<LatLng> hole : polygon.getOptions().getHoles()) {
					Path holePath = new Path();
					addRing(holePath, hole);
					canvas.clipOutPath(holePath);
				}
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(polygon.getOptions().getFillColor());
				canvas.drawPath(path, paint);
				canvas.restore();
			}
			for (Marker marker : markers) {
				Bitmap b = marker.getOptions().getIcon() != null ? marker.getOptions().getIcon().getBitmap() : null;
				float px = x(marker.getPosition().longitude), py = y(marker.getPosition().latitude);
				if (b != null) {
					canvas.drawBitmap(b, px - marker.getOptions().getAnchorU() * b.getWidth(),
							py - marker.getOptions().getAnchorV() * b.getHeight(), null);
				} else {
					paint.setColor(Color.RED);
					canvas.drawCircle(px, py, 10, paint);
				}
			}
			if (myLocation != null) {
				paint.setColor(Color.BLUE);
				canvas.drawCircle(x(myLocation.getLongitude()), y(myLocation.getLatitude()), 8, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only taps are handled and every other event is swallowed, so the view never pans or
			// zooms by gesture as the SDK map does.
			if (event.getAction() != MotionEvent.ACTION_UP || cameraBounds == null) {
				return true;
			}
			// The marker drawn last is on top, so it is hit first.
			for (int i = markers.size() - 1; i >= 0; i--) {
				Marker marker = markers.get(i);
				Bitmap b = marker.getOptions().getIcon() != null ? marker.getOptions().getIcon().getBitmap() : null;
				int w = b != null ? b.getWidth() : 20, h = b != null ? b.getHeight() : 20;
				float left = x(marker.getPosition().longitude) - marker.getOptions().getAnchorU() * w;
				float top = y(marker.getPosition().latitude) - marker.getOptions().getAnchorV() * h;
				if (event.getX() >= left && event.getX() <= left + w && event.getY() >= top && event.getY() <= top + h) {
					// The listener's result is dropped: on false this stub does nothing, while the
					// Maps SDK centres on the marker and opens its info window.
					performMarkerClick(marker);
					return true;
				}
			}
			performMapClick(toLatLng(event.getX(), event.getY()));
			return true;
		}
	}
}
