/*
 * Claims com-access-nedad URIs, ignoring case, and forwards them to the openNetAd extension
 * together with the spot query parameter, which is null when absent; the extension's result is
 * returned.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.net.Uri;

class UriAction$6 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$6(UriAction action) {
        this.action = action;
    }

	@Override
	public final boolean canHandle(String uriString) {
        return Uri.parse(uriString).getScheme() != null && Uri.parse(uriString).getScheme().equalsIgnoreCase("com-access-nedad");
    }

	@Override
	public final boolean handle(String uriString) {
        return UriAction.callExtension("openNetAd", uriString, Uri.parse(uriString).getQueryParameter("spot"));
    }
}
