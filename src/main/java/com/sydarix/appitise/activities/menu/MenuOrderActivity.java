/*
 * Submits the current menu order through a generic form. collectParams adds the order method,
 * device, menu, timestamp, the ordered quantities as JSON and the total to the form's own fields.
 * parseResponse turns the server reply into the message to show, and raises IOException when the
 * reply carries an error.
 */
package com.sydarix.appitise.activities.menu;

import com.sydarix.appitise.activities.about.forms.GenericFormActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.menu.ClubMenu;
import com.sydarix.appitise.models.menu.OrderManager;
import com.sydarix.appitise.utils.JsonHelper;
import com.sydarix.appitise.utils.tracking.DeviceTrackingManager;
import com.elgin.appitise.R;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuOrderActivity extends GenericFormActivity {
	
	@Override
	protected final int getLayoutId() {
		return R.layout.menu_place_order_form_layout;
	}
	
	@Override
	protected final Map collectParams() {
		Map params = super.collectParams();
		
		params.put("method", "brandedApp.menuOrder");
		
		// When golf_release is false, overrideClosed is sent as well.
		if ( !getResources().getBoolean(R.bool.golf_release) ) {
			params.put( "overrideClosed", "true");
		}
		
		ClubMenu currentMenu = OrderManager.getInstance().getCurrentMenu();
		// Without a menu chosen in the order, the app-wide club menu supplies nodeId.
		if ( currentMenu == null ) {
			currentMenu = AppManager.getInstance().getClubMenu();
		}
		
		params.put( "deviceId" , DeviceTrackingManager.getDeviceId() );
		params.put("nodeId", currentMenu.getMenuId());
		// Unix timestamp in seconds
		params.put("timestamp", "" + System.currentTimeMillis()/1000);
		
		//Serialize the ordered quantities
		try {
			// A JSONException is only printed, and the order is then sent without orderJson.
			params.put("orderJson", 
		    	JsonHelper.toJson( OrderManager.getInstance().getQuantities()).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		params.put("orderTotal", "" + OrderManager.getInstance().getTotal());
		
		params.put("Order_Platform", "Android");
		
		return params;
	}

	@Override
	protected final String parseResponse(JSONObject response) throws IOException {
		if (response.has("error")) {
			throw new IOException( response.optString("error") );
		}
		
		// A missing result counts as "failed", so only an explicit "success" takes the success
		// path; the returned message may be empty.
		boolean success = response.optString("result","failed").equals("success");
		
		String message = response.optString("message");
		
		// On success the order is marked submitted, the clear-on-submit values are cleared at once,
		// and the screen closes 1500 ms later.
		if (success) {
			//Mark the order as submitted
			OrderManager.getInstance().markSubmitted();
			
			//Finish the activity after a brief delay...
			getScrollView().postDelayed( new Runnable(){
				@Override
				public void run() {
					finish();
				}} , 1500);
			
			//Clear the values marked clear-on-submit
			clearOnSubmitValues();			
		}
		
		return message;
	}
	
}
