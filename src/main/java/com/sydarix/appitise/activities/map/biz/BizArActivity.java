/*
 * Camera-view screen for the business listing. Each time the base class asks for pins it rebuilds
 * them from the listing's landmarks, and it supplies its own splash image.
 */
package com.sydarix.appitise.activities.map.biz;

import com.sydarix.appitise.activities.map.ar.ArActivity;
import com.sydarix.appitise.activities.map.ar.ArPinView;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.biz.Landmark;
import com.elgin.appitise.R;

import java.util.Collections;
import java.util.List;

public class BizArActivity extends ArActivity{
	@Override
	protected final void addCoursePins() {
		// Clearing first stops pins from an earlier call from piling up.
		getArLayout().clearPins();

        //Add a pin for each landmark that has a location
        for(Landmark landmark : (List<Landmark>) AppManager.getInstance().getBizListManager().getLandmarks()) {
            if (landmark.getLocation() != null) {
                getArLayout().getPins().add(new ArPinView(this,
                    getBaseContext(), landmark.getLocation(), R.drawable.pin_green,
                        	landmark.getName()));
            }
        }
        
        // Once all pins are added they are ordered by ArPinView's own comparison.
        Collections.sort(getArLayout().getPins());			
    }

	@Override
	protected final int getSplashResId() {
		return R.drawable.camera_view_splash;
    }

}
