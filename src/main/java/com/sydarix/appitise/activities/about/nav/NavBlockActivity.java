/*
 * Child activity that draws the home screen inside NavActivity. onCreate reads the "page" extra
 * and colours the top image and background from it. It adds a NavBlock whose taps go to openTab,
 * asks the parent to embed the slideshow, and sizes the slide area from the screen width. openTab
 * starts the chosen tab's activity through the parent. onResume puts the club name in the parent's
 * title.
 */
package com.sydarix.appitise.activities.about.nav;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydarix.appitise.TabActivityDispatch;
import com.sydarix.appitise.activities.BrandedBaseActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.ToolbarTab;
import com.sydarix.appitise.models.about.NavPage;
import com.sydarix.appitise.utils.DvaColor;
import com.elgin.appitise.R;

public class NavBlockActivity extends BrandedBaseActivity {

    private NavPage page;

    protected final void openTab(ToolbarTab entry) {

        Intent intent = TabActivityDispatch.intentForTab(this, entry, -1);
        // The id is built from the tab's hashCode, so reopening the same tab object reuses its id.
        // The contains check keeps the hidden-tab list free of duplicates.
        String id = "Home Nav tab" + entry.hashCode();
        if (!navActivity.getHiddenTabs().contains(id)) {
            navActivity.getHiddenTabs().add(id);
        }
        navActivity.startTabActivity(id, intent, false, true);
    }

    private NavActivity navActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutResource(R.layout.home_screen);
        Log.w("nav block", "start 1: " + System.currentTimeMillis());

        ViewGroup container = (ViewGroup) findViewById(R.id.home_screen);
        // This activity must be hosted by a NavActivity, or this cast throws. openTab and onResume
        // rely on the field set here.
        navActivity = (NavActivity) getParent();

        page = (NavPage) getIntent().getExtras().get("page");

        ImageView topImage = (ImageView) findViewById(R.id.top_image);
        topImage.setScaleType(page.getTopImageScaleType());
        topImage.setImageDrawable(page.getTopBackground());
        topImage.setBackgroundColor(DvaColor.withAlpha(255, page.getTintColor()));
        topImage.setScaleType(page.getTopImageScaleType());
        container.setBackgroundColor(DvaColor.withAlpha(255, page.getTintColor()));
        // create buttons screen
        final ViewGroup optionsLayout = (ViewGroup) findViewById(R.id.nav_block);
        optionsLayout.addView(new NavBlock(this, page, new NavBlock.NavBlockListener() {
            public void onTabSelected(ToolbarTab tab) {
                openTab(tab);
            }
        }));


        ViewGroup slideshowContainer = (ViewGroup) findViewById(R.id.slide_area);
        // Called after the NavBlock is added. The slideshow window ends up in slide_area, under
        // the overlay image brought to the front below.
        navActivity.addSlideshow(slideshowContainer);


        Point screenSize = AppManager.getInstance().getScreenSize();

        // Ratio of width to height for the slide area. A 320-pixel-wide screen gives a height of
        // 225.
        double targetRatio = 1.4222222222222223;
        int targetHeight = (int)(screenSize.x/targetRatio);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(screenSize.x, targetHeight);
        findViewById(R.id.slide_area_container).setLayoutParams(layoutParams);
        ImageView slideOverlayImage = (ImageView) findViewById(R.id.slide_overlay_image);
        slideOverlayImage.setImageDrawable(page.getBackgroundDrawable());
        // Brings the overlay above the slideshow view that addSlideshow put in the same area.
        slideOverlayImage.bringToFront();

        Log.w("nav block", "start 2: " + System.currentTimeMillis());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the parent's title is reset whenever this screen comes back.
        navActivity.setTitle(AppManager.getInstance().getFullClubName());
    }

}
