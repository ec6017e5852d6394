/*
 * Claims URIs with the scheme com-access-video and hands them to the openVideo extension,
 * returning its result.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.net.Uri;

class UriAction$11 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$11(UriAction action) {
        this.action = action;
    }

    @Override
	public final boolean canHandle(String uriString) {
        Uri uri = Uri.parse(uriString);
        // Unlike most sibling listeners, this check is case-sensitive, so COM-ACCESS-VIDEO is not
        // claimed.
        return uri.getScheme() != null && uri.getScheme().equals("com-access-video");
    }

    @Override
	public final boolean handle(String uriString) {
        return UriAction.callExtension("openVideo", uriString);
    }
}
