/*
 * Stand-in for the Google Maps add-on's com.google.android.maps.MapActivity (not served by any
 * package registry). Only what app/CustomMapActivity uses: an Activity whose subclasses say whether
 * a route is shown. It shows no map.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
