/*
 * Matches URIs whose host is exactly itunes.apple.com and consumes them without any action, so
 * such links stop at this listener.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.net.Uri;

class UriAction$2 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$2(UriAction action) {
        this.action = action;
    }

	@Override
    public final boolean canHandle(String uriString) {
        Uri uri = Uri.parse(uriString);
        // The host comparison is case-sensitive.
        return uri.getHost() != null && uri.getHost().equals("itunes.apple.com");
    }

	@Override
    public final boolean handle(String uriString) {
        return true;
    }
}
