/*
 * Claims URIs whose scheme is com-access-pv, ignoring case, and passes them unchanged to the
 * openPvList extension, returning its result, which is false when no extension accepts the URI.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.net.Uri;

class UriAction$10 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$10(UriAction action) {
        this.action = action;
    }

    @Override
	public final boolean canHandle(String uriString) {
        return Uri.parse(uriString).getScheme() != null && Uri.parse(uriString).getScheme().equalsIgnoreCase("com-access-pv");
    }

    @Override
	public final boolean handle(String uriString) {
        return UriAction.callExtension("openPvList", uriString);
    }
}
