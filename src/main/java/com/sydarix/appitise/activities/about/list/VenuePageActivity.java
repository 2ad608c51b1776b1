/*
 * Shows one venue page and its button area. While open, it puts the venue's full title on the tab
 * controller, restoring the previous title on destroy. The full venue bitmap is shown only between
 * onResume and onPause or low memory. The phone, long-press and directions actions go to the
 * ItemsListActivity registered under the intent's "itemListKey" extra.
 */
package com.sydarix.appitise.activities.about.list;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.activities.about.AboutPageActivity;
import com.sydarix.appitise.models.about.list.VenuePage;
import com.elgin.appitise.R;

public class VenuePageActivity extends AboutPageActivity {

	private CharSequence originalTitle;

    @Override
    protected final int getLayoutId() {
        return R.layout.venue_page_layout;
    }

	public final void onPhoneClicked() {
		getItemsListActivity().openDialer((VenuePage)getPage());
	}

	public final void onDirectionsClicked() {
		getItemsListActivity().openMap((VenuePage)getPage());
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		VenuePage venuePage = (VenuePage) getPage();
		// The previous title is saved before being overwritten so onDestroy can put it back.
		originalTitle = TabControllerActivity.getInstance().getTitle();
		TabControllerActivity.getInstance().setTitle(venuePage.getFullTitle());

		VenueButtonArea venueButtonArea = (VenueButtonArea) findViewById(R.id.button_area);
		// The button area reads this activity's page and wires its buttons back to the public
		// methods here, so the page must be available before this call.
		venueButtonArea.setActivity(this);
	}

	private ItemsListActivity getItemsListActivity() {
		// The list activity is looked up by key on each call; the intent extras must contain
		// "itemListKey".
		return ItemsListActivity.getInstance(getIntent().getExtras().getString("itemListKey"));
	}

	public void phoneLongPressed(View v) {
		getItemsListActivity().showContextMenu( (VenuePage)getPage(), v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back on the list, the tab shows the title it had before this venue.
		TabControllerActivity.getInstance().setTitle(originalTitle);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ImageView imageView = (ImageView) findViewById(R.id.venue_image);
		imageView.setImageBitmap(null);
        ((VenuePage)getPage()).recycleFullBitmap();
	}


	@Override
	protected void onPause() {
		super.onPause();
		ImageView imageView = (ImageView) findViewById(R.id.venue_image);
		// The view drops the bitmap before the page recycles it, so a recycled bitmap is not left
		// on screen; onResume loads it again.
		imageView.setImageBitmap(null);
        ((VenuePage)getPage()).recycleFullBitmap();
	}
    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume because other pages in the same tab group may have changed the
        // parent's title.
        getParent().setTitle(((VenuePage)getPage()).getFullTitle());
        VenuePage venuePage = (VenuePage) getPage();
        ImageView imageView = (ImageView) findViewById(R.id.venue_image);
        imageView.setImageBitmap(venuePage.getFullBitmap());
    }
}
