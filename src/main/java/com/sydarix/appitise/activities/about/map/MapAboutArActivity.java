/*
 * AR view for a map-points about page. Each time course pins are requested, it clears the pins and
 * adds one green pin per landmark of the page passed in the "page" extra. A pin takes the
 * landmark's name and location, plus its icon when it has one. The pins are then sorted.
 */
package com.sydarix.appitise.activities.about.map;

import android.graphics.drawable.BitmapDrawable;

import com.sydarix.appitise.activities.map.ar.ArActivity;
import com.sydarix.appitise.activities.map.ar.ArPinView;
import com.sydarix.appitise.models.about.map.MapPointsAboutPage;
import com.sydarix.appitise.models.biz.Landmark;
import com.elgin.appitise.R;

import java.util.Collections;
import java.util.List;

public class MapAboutArActivity extends ArActivity {
	@Override
	protected final int getSplashResId() {
		return R.drawable.camera_view_splash;
	}
	
	@Override
    protected final void addCoursePins() {
		getArLayout().clearPins();
		MapPointsAboutPage page = (MapPointsAboutPage) getIntent().getExtras().get("page");
		List<Landmark> landmarks = page.getManager().getLandmarks();
		for (Landmark lm : landmarks) {
			ArPinView apv = new ArPinView(this, getBaseContext(), lm.getLocation(), R.drawable.pin_green, lm.getName());
			if (lm.getIcon() != null) {
				// Landmark icons are expected to be BitmapDrawables; any other drawable type fails
				// this cast.
				apv.setIcon(((BitmapDrawable)lm.getIcon()).getBitmap());
			}
			getArLayout().getPins().add(apv);
		}
		// The pins' own natural ordering decides the order after all landmarks are added.
		Collections.sort(getArLayout().getPins());
    }
}
