/*
 * Hosts the home navigation screen as a container of embedded activities. showTopActivity stores
 * the intent's "page" extra and starts NavBlockActivity as the "Home Nav Block" tab with that same
 * page. The child then calls addSlideshow, which relies on the page field that showTopActivity has
 * already set.
 */
package com.sydarix.appitise.activities.about.nav;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.sydarix.appitise.MoreActivity;
import com.sydarix.appitise.activities.about.SlideshowActivity;
import com.sydarix.appitise.models.about.NavPage;

public class NavActivity extends MoreActivity {

    private NavPage page;
    @Override
    protected final void showTopActivity() {
        page = (NavPage) getIntent().getExtras().get("page");
        startTab("Home Nav Block", new Intent(this, NavBlockActivity.class).putExtra("page", page));
    }


    public final void addSlideshow(final ViewGroup container) {
        if (page.getSlideShow() != null) {
            Intent i = new Intent(this, SlideshowActivity.class);
            i.putExtra("page", page.getSlideShow());
            // The slideshow runs as its own embedded activity under the fixed id "homeSlides", and
            // its window's view is put into the caller's container.
            Window window = getLocalActivityManager().startActivity("homeSlides",
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            if (window != null) {
                container.addView(window.getDecorView());
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
