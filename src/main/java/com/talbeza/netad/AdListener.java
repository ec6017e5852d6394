/*
 * Callbacks an ad view implements: receive and dismiss ads, report a refresh interval, start a
 * load.
 */
package com.talbeza.netad;

public abstract interface AdListener {
	public abstract void onAdReceived(Ad ad);
	public abstract int getRefreshInterval();
	public abstract boolean loadAd();
	public abstract void onAdDismissed(Ad ad);
}
