/*
 * Handles com-access-webview URIs that carry a url query parameter: the url value alone goes to
 * the openWebView extension, and if no extension accepts it, the same value is opened through a
 * system VIEW intent.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

class UriAction$3 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$3(UriAction action) {
        this.action = action;
    }

    @Override
	public final boolean canHandle(String uriString) {
        return Uri.parse(uriString).getScheme() != null && Uri.parse(uriString).getScheme().equalsIgnoreCase("com-access-webview");
    }

    @Override
	public final boolean handle(String uriString) {
        boolean handled = false;
        String queryParameter = Uri.parse(uriString).getQueryParameter("url");
        if (queryParameter != null) {
            // Unlike the browser listener, the extension receives only the extracted url, not the
            // whole access URI.
            if (UriAction.callExtension("openWebView", queryParameter)) {
                handled = true;
            } else {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(queryParameter));
                try {
                    action.context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Counts as handled even if no activity matched the intent.
                handled = true;
            }
        }
        return handled;
    }
}
