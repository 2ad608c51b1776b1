package com.sydarix.appitise.activities.about.map;

import com.sydarix.appitise.activities.map.biz.BizMapActivity;

/**
 * Takes all behaviour from BizMapActivity. It gives the about-page map its own activity type.
 */
public class MapAboutPageActivity extends BizMapActivity {
}
