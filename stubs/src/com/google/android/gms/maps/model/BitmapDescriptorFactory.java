/*
 * Stand-in for Google Play services maps v2 (not available here): BitmapDescriptorFactory.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
