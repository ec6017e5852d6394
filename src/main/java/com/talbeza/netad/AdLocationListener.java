/*
 * Stores each new location fix in AdManager's static location field; provider and status changes
 * are ignored.
 */
package com.talbeza.netad;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class AdLocationListener implements LocationListener {
	public final void onLocationChanged(Location location) {
		NetAd.isInitialized();
		AdManager.location = location;
	}

	public final void onProviderDisabled(String provider) {
	}

	public final void onProviderEnabled(String provider) {
	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
