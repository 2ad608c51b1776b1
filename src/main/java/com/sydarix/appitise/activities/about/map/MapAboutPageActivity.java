/*
 * Serves both the marker manager and the AR intent from the page in the "page" extra, so the map
 * and the AR view show the same points. Each refreshMap first redraws the base map and then
 * rebuilds every flashing light. Old lights stop animating and leave the container. A new light is
 * then placed over the screen position of each flashing point and started.
 */
package com.sydarix.appitise.activities.about.map;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sydarix.appitise.activities.map.biz.BizMapActivity;
import com.sydarix.appitise.models.about.map.MapPoint;
import com.sydarix.appitise.models.about.map.MapPointsAboutPage;
import com.sydarix.appitise.models.biz.BizListManager;
import com.sydarix.appitise.models.biz.Landmark;
import com.sydarix.appitise.utils.MapUtils;
import com.elgin.appitise.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a map-points page: its points as markers, a blinking light over each flashing
 * point, and an AR view of the points.
 */
public class MapAboutPageActivity extends BizMapActivity {

	private final List<View> lights = new ArrayList<View>();

	private MapPointsAboutPage getPage() {
		return (MapPointsAboutPage) getIntent().getSerializableExtra("page");
	}

	@Override
	protected BizListManager getManager() {
		return getPage().getManager();
	}

	@Override
	protected Intent arIntent() {
		return new Intent(this, MapAboutArActivity.class).putExtra("page", getPage());
	}

	@Override
	public boolean buildMenu(Menu menu) {
		super.buildMenu(menu);
		// The business list shows the club's listing, not these points.
		menu.removeItem(R.id.list_landmarks_menu);
		return true;
	}

	@Override
	protected void refreshMap(boolean animate) {
		super.refreshMap(animate);
		ViewGroup container = (ViewGroup) findViewById(R.id.map_view_container);
		// Removing the previous lights first keeps repeated refreshes from stacking overlays or
		// leaving animations running.
		for (View light : lights) {
			light.clearAnimation();
			container.removeView(light);
		}
		lights.clear();
		for (Landmark landmark : (List<Landmark>) getManager().getLandmarks()) {
			if (landmark instanceof MapPoint && ((MapPoint) landmark).isFlashing()) {
				MapPoint point = (MapPoint) landmark;
				// Red points use the red light layout and every other color the green one; white
				// points are also tinted white with SRC_ATOP.
				View light = getLayoutInflater().inflate(point.getColor() == Color.RED
						? R.layout.map_flashing_red_light : R.layout.map_flashing_green_light, container, false);
				if (point.getColor() == Color.WHITE) {
					((ImageView) light.findViewById(R.id.lightImage)).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
				}
				// Uses the projection at the time of the refresh, and margins are absolute, so a
				// light stays at this pixel spot until the next refresh.
				Point at = getMap().getProjection().toScreenLocation(MapUtils.toLatLng(point.getLocation()));
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(light.getLayoutParams().width,
						light.getLayoutParams().height, Gravity.TOP | Gravity.LEFT);
				// Centers the light on the point, e.g. a 40-pixel-wide light at x = 200 gets a
				// left margin of 180.
				params.leftMargin = at.x - params.width / 2;
				params.topMargin = at.y - params.height / 2;
				container.addView(light, params);
				lights.add(light);
				// The point drives the animation on this view; the clearAnimation call at the top
				// stops it on the next refresh.
				point.startFlash(this, light);
			}
		}
	}
}
