/*
 * Drives a map screen over the business-listing manager. refreshMap moves the camera to the
 * listing's area, redraws one marker per located landmark and wires marker taps to contact cards.
 * The menu methods swap the generic map items for listing-specific ones. Marker icons come from
 * each landmark's own drawable, anchored by its bounds, or else from a default pin. getManager and
 * arIntent are overridable hooks that choose the data source and the camera-view screen.
 */
package com.sydarix.appitise.activities.map.biz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.sydarix.appitise.activities.contact.ContactViewActivity;
import com.sydarix.appitise.activities.map.NewCourseMapActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.biz.BizListManager;
import com.sydarix.appitise.models.biz.Landmark;
import com.sydarix.appitise.utils.MapUtils;
import com.elgin.appitise.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of the business listing: the camera on the listing's location and span, a marker per
 * business; a marker opens the business's contact card.
 */
public class BizMapActivity extends NewCourseMapActivity {

	/**
	 * Every refresh and marker tap reads landmarks through this method, so a subclass can point
	 * the whole screen at another listing manager.
	 */
	protected BizListManager getManager() {
		return AppManager.getInstance().getBizListManager();
	}

	protected Intent arIntent() {
		return new Intent(this, BizArActivity.class);
	}

	@Override
	protected String buildTitle() {
		return "Map";
	}

	/**
	 * Left empty so this screen shows no hint.
	 */
	@Override
	protected void showHint() {
	}

	/**
	 * The anchor (u, v) of an icon whose bounds put the map location at the origin, e.g. bounds
	 * (-10, -40, 10, 0) give (0.5, 1). Without such bounds the bottom centre.
	 */
	public static float[] anchorOf(Drawable icon) {
		Rect b = icon.getBounds();
		// A zero width or height would divide by zero below, so such icons get the bottom-centre
		// anchor.
		if (b.width() == 0 || b.height() == 0) {
			return new float[] { 0.5f, 1.0f };
		}
		// Bounds (-5, -20, 15, 0) give (5/20, 20/20) = (0.25, 1), a quarter of the way along the
		// bottom edge.
		return new float[] { -b.left / (float) b.width(), -b.top / (float) b.height() };
	}

	protected MarkerOptions toMarkerOptions(Landmark landmark) {
		Bitmap bitmap;
		float[] anchor;
		if (landmark.getIcon() != null) {
			// The icon must be a BitmapDrawable; any other Drawable fails this cast with
			// ClassCastException.
			bitmap = ((BitmapDrawable) landmark.getIcon()).getBitmap();
			anchor = anchorOf(landmark.getIcon());
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_green);
			anchor = new float[] { 0.5f, 1.0f };
		}
		return new MarkerOptions().position(MapUtils.toLatLng(landmark.getLocation())).draggable(false)
				.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(anchor[0], anchor[1]);
	}

	@Override
	protected void refreshMap(boolean animate) {
		final BizListManager manager = getManager();
		// Padding 0 fits the listing's location and span right to the map's edges.
		CameraUpdate camera = CameraUpdateFactory.newLatLngBounds(MapUtils.toLatLngBounds(manager.getLocation(), manager.getSpan()), 0);
		if (animate) {
			getMap().animateCamera(camera);
		} else {
			getMap().moveCamera(camera);
		}
		// Clearing drops markers from an earlier refresh; their entries in the old list would no
		// longer match.
		getMap().clear();
		getMap().setOnMapClickListener(null);
		final List<Marker> markers = new ArrayList<Marker>();
		for (Landmark landmark : (List<Landmark>) manager.getLandmarks()) {
			// A business without a location gets no marker; the null keeps the indices in step.
			markers.add(landmark.getLocation() != null ? getMap().addMarker(toMarkerOptions(landmark)) : null);
		}
		getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// A marker missing from this refresh's list gives -1. Returning false for it, or
				// for a landmark without a contact, leaves the map's default marker handling in
				// place.
				int index = markers.indexOf(marker);
				Landmark landmark = index >= 0 ? (Landmark) manager.getLandmarks().get(index) : null;
				if (landmark == null || landmark.getContact() == null) {
					return false;
				}
				Intent intent = new Intent(BizMapActivity.this, ContactViewActivity.class);
				intent.putExtra("contact", landmark.getContact());
				getTabGroupActivity().startTabActivity("Contact " + landmark.getContact().hashCode(), intent, true, true);
				return true;
			}
		});
		getParent().setTitle(buildTitle());
	}

	@Override
	public boolean buildMenu(Menu menu) {
		menu.removeItem(R.id.map_reset);
		menu.removeItem(R.id.tell_a_friend_menu);
		menu.removeItem(R.id.review_app_menu);
		menu.removeItem(R.id.map_find_me);
		menu.removeItem(R.id.view_map);
		menu.removeItem(R.id.ar_view_menu);
		menu.removeItem(R.id.list_landmarks_menu);
		getMenuInflater().inflate(R.menu.biz_map_menu, menu);
		if (!isArAvailable()) {
			menu.removeItem(R.id.ar_view_menu);
		}
		// The find-me item is disabled rather than removed while no own location is known; this
		// relies on biz_map_menu defining that item.
		if (getMap().getMyLocation() == null) {
			menu.findItem(R.id.map_find_me).setEnabled(false);
		}
		return true;
	}

	@Override
	public boolean selectMenuItem(MenuItem item) {
		if (item.getItemId() == R.id.list_landmarks_menu) {
			getTabGroupActivity().startTabActivity("BizList", new Intent(this, BizListViewActivity.class), true, true);
			return true;
		} else if (item.getItemId() == R.id.ar_view_menu) {
			startActivity(arIntent());
			return true;
		}
		// Any other item, such as the remaining map items, goes to the base map screen.
		return super.selectMenuItem(item);
	}
}
