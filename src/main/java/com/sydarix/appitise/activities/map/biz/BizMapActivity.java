package com.sydarix.appitise.activities.map.biz;

import com.sydarix.appitise.activities.map.NewCourseMapActivity;

/**
 * Reuses the course map screen unchanged for business listings.
 */
public class BizMapActivity extends NewCourseMapActivity {
	
}
