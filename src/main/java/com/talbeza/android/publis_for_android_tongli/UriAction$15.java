/*
 * Unwraps URIs whose scheme is one of SLIM_CONFIG.ACCESS_TAGS: the target URI is read from the uri
 * query parameter and dispatched again through the owning UriAction, so it can reach any listener
 * in that list.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.net.Uri;

import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;

class UriAction$15 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$15(UriAction action) {
        this.action = action;
    }

    @Override
	public final boolean canHandle(String uriString) {
        boolean matches = false;
        for (String scheme : SLIM_CONFIG.ACCESS_TAGS) {
            if (Uri.parse(uriString).getScheme() != null && Uri.parse(uriString).getScheme().equalsIgnoreCase(scheme)) {
                matches = true;
            }
            // The loop stops at the first matching scheme, and the comparison ignores case.
            if (matches) {
                break;
            }
        }
        return matches;
    }

    @Override
	public final boolean handle(String uriString) {
        Uri uri = Uri.parse(uriString);
        if (uri.getQueryParameter("uri") == null) {
            // With no uri parameter nothing is dispatched, and the result is false.
            return false;
        }
        return action.handleUri(uri.getQueryParameter("uri"));
    }
}
