/*
 * Passes ZoomButtonsController callbacks on to the WebView. Showing the buttons calls
 * switchOutDrawHistory and makes the zoom controls visible, and each zoom press zooms in or out;
 * in both cases it then refreshes which buttons are enabled.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.view.View;
import android.widget.ZoomButtonsController;

class ZoomListener implements ZoomButtonsController.OnZoomListener {
    @Override
    public void onVisibilityChanged(boolean visible) {
        // Nothing is done when the buttons become hidden.
        if (visible) {
            // Bring back the hidden zoom controls.
            webView.switchOutDrawHistory();
            webView.mZoomButtonsController.getZoomControls().setVisibility(View.VISIBLE);
            webView.updateZoomButtonsEnabled();
        }
    }

    @Override
    public void onZoom(boolean zoomIn) {
        if (zoomIn) {
            webView.zoomIn();
        } else {
            webView.zoomOut();
        }
        // Enabled states are refreshed after every zoom, so a button can turn disabled at a zoom
        // limit.
        webView.updateZoomButtonsEnabled();
    }

	final WebView webView;

	ZoomListener(WebView paramWebView) {
		webView = paramWebView;
	}
}
