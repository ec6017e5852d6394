/*
 * Handles com-access-browser URIs that carry a url query parameter: the whole URI goes to the
 * openBrowser extension, and if no extension accepts it, the url value is opened with a system
 * VIEW intent.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

class UriAction$12 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$12(UriAction action) {
        this.action = action;
    }

    @Override
	public final boolean canHandle(String uriString) {
        return Uri.parse(uriString).getScheme() != null && Uri.parse(uriString).getScheme().equalsIgnoreCase("com-access-browser");
    }

    @Override
	public final boolean handle(String uriString) {
        boolean handled = false;
        String queryParameter = Uri.parse(uriString).getQueryParameter("url");
        // Without a url parameter nothing is tried, and handle returns false.
        if (queryParameter != null) {
            if (UriAction.callExtension("openBrowser", uriString)) {
                handled = true;
            } else {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(queryParameter));
                try {
                    action.context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // The URI is reported as handled even when no activity could be started, because
                // the exception is only logged.
                handled = true;
            }
        }
        return handled;
    }
}
