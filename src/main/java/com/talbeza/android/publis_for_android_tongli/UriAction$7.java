/*
 * Claims URIs whose scheme is com-access-contents, ignoring case, and returns the result of
 * passing the unchanged URI to the openContentsList extension, which is false when no extension
 * accepts it.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.net.Uri;

class UriAction$7 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$7(UriAction action) {
        this.action = action;
    }

	@Override
	public final boolean canHandle(String uriString) {
        return Uri.parse(uriString).getScheme() != null && Uri.parse(uriString).getScheme().equalsIgnoreCase("com-access-contents");
    }

	@Override
	public final boolean handle(String uriString) {
        return UriAction.callExtension("openContentsList", uriString);
    }
}
