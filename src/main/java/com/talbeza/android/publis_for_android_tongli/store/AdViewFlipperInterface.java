/*
 * Callbacks from a FlipperAdView to its flipper: reload requests and accepted ads.
 */
package com.talbeza.android.publis_for_android_tongli.store;

interface AdViewFlipperInterface {
    void onReloadRequested();
    void onAdReceived(FlipperAdView adView);
}
