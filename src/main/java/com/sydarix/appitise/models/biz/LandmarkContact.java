/*
 * A BrandedContact subtype that Landmark fills field by field rather than from JSON.
 */
package com.sydarix.appitise.models.biz;

import com.sydarix.appitise.models.contact.BrandedContact;

public class LandmarkContact extends BrandedContact {

	private static final long serialVersionUID = 3805392206144695610L;
	
}
