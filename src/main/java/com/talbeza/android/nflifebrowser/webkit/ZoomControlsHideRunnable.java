/*
 * Hides the WebView's zoom controls unless they hold focus; if they do, it reschedules
 * mZoomControlRunnable to check again after ZOOM_CONTROLS_TIMEOUT.
 */
package com.talbeza.android.nflifebrowser.webkit;

class ZoomControlsHideRunnable implements Runnable {
	@Override
	public void run() {
		if (!webView.mZoomControls.hasFocus()) {
			webView.mZoomControls.hide();
		} else {
			// Removing the callback first keeps at most one check pending.
			webView.mPrivateHandler.removeCallbacks(webView.mZoomControlRunnable);
			webView.mPrivateHandler.postDelayed(webView.mZoomControlRunnable, WebView.ZOOM_CONTROLS_TIMEOUT);
		}
	}

	final WebView webView;

	ZoomControlsHideRunnable(WebView paramWebView) {
		webView = paramWebView;
	}
}
