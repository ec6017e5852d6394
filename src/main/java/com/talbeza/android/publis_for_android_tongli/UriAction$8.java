/*
 * Claims com-access-game URIs, ignoring case, and calls the openGame extension with the whole URI
 * plus its authority, the part after the double slash, as the second argument.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.net.Uri;

class UriAction$8 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$8(UriAction action) {
        this.action = action;
    }

	@Override
	public final boolean canHandle(String uriString) {
        return Uri.parse(uriString).getScheme() != null && Uri.parse(uriString).getScheme().equalsIgnoreCase("com-access-game");
    }

	@Override
	public final boolean handle(String uriString) {
        return UriAction.callExtension("openGame", uriString, Uri.parse(uriString).getAuthority());
    }
}
