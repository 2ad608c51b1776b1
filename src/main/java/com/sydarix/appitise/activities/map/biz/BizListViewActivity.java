/*
 * Lists the business-listing landmarks by name and opens a tapped landmark's contact card in the
 * surrounding tab group. onCreate wraps each landmark for a SimpleAdapter with a custom binder.
 * Item clicks map their position back to the manager's landmark list, so both rely on that list
 * keeping its order. The options menu drops the map items, adds its own and offers the camera view
 * only when the device supports it.
 */
package com.sydarix.appitise.activities.map.biz;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sydarix.appitise.CustomMenu;
import com.sydarix.appitise.activities.BrandedBaseListActivity;
import com.sydarix.appitise.activities.contact.ContactViewActivity;
import com.sydarix.appitise.activities.map.ar.ArActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.biz.Landmark;
import com.elgin.appitise.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizListViewActivity extends BrandedBaseListActivity implements CustomMenu {

	@Override
	public final boolean buildMenu(Menu menu) {
		menu.removeItem(R.id.view_map);
		menu.removeItem(R.id.tell_a_friend_menu);
		menu.removeItem(R.id.review_app_menu);
		menu.removeItem(R.id.map_find_me);
		menu.removeItem(R.id.switch_course_menu);
		menu.removeItem(R.id.ar_view_menu);
		menu.removeItem(R.id.list_landmarks_menu);
		//Inflate the menu
		MenuInflater inflater = getMenuInflater();    
		inflater.inflate(R.menu.biz_list_menu, menu);
		
		// The camera view needs both a camera and a GPS bearing; if either is missing, the item
		// just inflated is removed again.
		boolean enable = ArActivity.isCameraAvailable() && ArActivity.hasGpsBearing(this);
		if( !enable ) {
			menu.removeItem(R.id.ar_view_menu);
		}
		return true;
	}

	@Override
	public final boolean selectMenuItem(MenuItem item) {
		//Handle the list-specific menu items
		boolean handled = true;
		
		// view_map closes this screen; any other unmatched item returns false so the caller can
		// handle it.
		if( item.getItemId() == R.id.view_map ) {
			finish();
		} else if( item.getItemId() == R.id.ar_view_menu) {
			Intent intent = new Intent(this, BizArActivity.class);
			startActivity(intent);
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setLayoutResource(R.layout.biz_list_layout);
		
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		for ( Landmark landmark : (List<Landmark>) AppManager.getInstance().getBizListManager().getLandmarks()) {
			Map<String,Object> item = new HashMap<String,Object>();
			
			// The whole Landmark is stored rather than its name, so the binder below receives the
			// Landmark itself as its data.
			item.put("landmark", landmark);
			data.add(item);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, 
		        data, 
		        R.layout.biz_list_view_item, 
		        new String[]{"landmark"}, 
		        new int[]{R.id.list_item_title});
		
		adapter.setViewBinder(new SimpleAdapter.ViewBinder(){

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				Landmark landmark = (Landmark) data;
				TextView textView = (TextView)view;
				
				textView.setText(landmark.getName());
				// Any compound drawables are removed so only the name shows; returning true tells
				// SimpleAdapter the view is fully bound.
				textView.setCompoundDrawables(null,null,null,null);
				return true;
			}
			
		});
		
		setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The position indexes the manager's live landmark list, which matches the adapter rows
		// only while that list keeps its onCreate order; a landmark without a contact ignores the
		// tap.
		Landmark landmark = (Landmark) AppManager.getInstance().getBizListManager().getLandmarks().get(position);
		if ( landmark.getContact() != null ) {
			Intent intent = new Intent(this, ContactViewActivity.class);
			intent.putExtra("contact", landmark.getContact());
			
			// The tab tag comes from the contact's hash, so equal contacts share one tag.
			getTabGroupActivity().startTabActivity("Contact " + landmark.getContact().hashCode(), intent, true, true);
		}
	}

}
