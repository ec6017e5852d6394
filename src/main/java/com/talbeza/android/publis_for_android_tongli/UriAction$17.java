/*
 * Claims URIs whose scheme is com-access-news, ignoring case, and returns the result of passing
 * the unchanged URI to the openNews extension, which is false when no extension is registered or
 * accepts it.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.net.Uri;

class UriAction$17 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$17(UriAction action) {
        this.action = action;
    }

    @Override
    public final boolean canHandle(String uriString) {
        return Uri.parse(uriString).getScheme() != null && Uri.parse(uriString).getScheme().equalsIgnoreCase("com-access-news");
    }

    @Override
    public final boolean handle(String uriString) {
        return UriAction.callExtension("openNews", uriString);
    }
}
