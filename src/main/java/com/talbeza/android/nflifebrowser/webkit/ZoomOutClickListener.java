/*
 * When zoom-out is clicked, restarts the hide timer for the zoom controls, then zooms the WebView
 * out.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// Removing before posting restarts the timeout instead of queueing a second callback.
		webView.mPrivateHandler.removeCallbacks(webView.mZoomControlRunnable);
		webView.mPrivateHandler.postDelayed(webView.mZoomControlRunnable,
				WebView.ZOOM_CONTROLS_TIMEOUT);
		webView.zoomOut();
	}

	final WebView webView;

	ZoomOutClickListener(WebView paramWebView) {
		webView = paramWebView;
	}
}
