/*
 * Forwards each message to the view's current NetAdRestClient; messages that arrive before any
 * load has started are dropped.
 */
package com.talbeza.netad;

import android.os.Handler;
import android.os.Message;

class AdViewHandler extends Handler {
	final AdView adView;

	AdViewHandler(AdView view) {
		adView = view;
	}

	public void handleMessage(Message msg) {
		if (adView.restClient != null) {
			adView.restClient.handleMessage(msg);
		}
	}
}
