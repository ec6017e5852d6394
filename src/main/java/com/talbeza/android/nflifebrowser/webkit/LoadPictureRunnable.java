/*
 * Decodes a Picture from the given stream. If a picture results, it posts the picture with the
 * saved Bundle to the WebView's private handler, which then calls restoreHistoryPictureFields on
 * that handler's thread.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.graphics.Picture;
import android.os.Bundle;

import java.io.FileInputStream;

class LoadPictureRunnable implements Runnable {

	private final FileInputStream stream;
	private final Bundle copy;
	final WebView webView;

	LoadPictureRunnable(WebView paramWebView, FileInputStream paramFileInputStream, Bundle paramBundle) {
		webView = paramWebView;
        stream = paramFileInputStream;
        copy = paramBundle;
    }

    @Override
    public void run() {
        final Picture picture = Picture.createFromStream(stream);
        // A null result posts nothing, so the history fields keep their current values.
        if (picture != null) {
            // Hand the Picture object over through the private handler
            webView.mPrivateHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.restoreHistoryPictureFields(picture, copy);
                }
            });
        }
        // The stream is closed whether or not a picture was read, and errors on close are ignored.
        try {
            stream.close();
        } catch (final Exception e) {
            // Nothing to do.
        }
    }
}
