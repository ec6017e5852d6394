/*
 * Claims URIs whose scheme is com-access-lastbook, ignoring case, and returns the result of
 * passing the unchanged URI to the openLastBook extension, which is false when no extension is
 * registered or accepts it.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.net.Uri;

class UriAction$19 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$19(UriAction action) {
        this.action = action;
    }

    @Override
    public final boolean canHandle(String uriString) {
        return Uri.parse(uriString).getScheme() != null && Uri.parse(uriString).getScheme().equalsIgnoreCase("com-access-lastbook");
    }

    @Override
    public final boolean handle(String uriString) {
        return UriAction.callExtension("openLastBook", uriString);
    }
}
