/*
 * Stand-in for Google Play services maps v2 (not available here): UiSettings, flags of the map's own controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean compassEnabled = true;
	private boolean myLocationButtonEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}
}
