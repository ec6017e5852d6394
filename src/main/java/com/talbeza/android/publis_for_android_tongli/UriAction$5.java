/*
 * Opens com-access-view URIs in a viewer extension, passing the last path segment as the id and
 * the page query parameter, which is null when absent.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.net.Uri;

class UriAction$5 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$5(UriAction action) {
        this.action = action;
    }

	@Override
    public final boolean canHandle(String uriString) {
        return Uri.parse(uriString).getScheme() != null && Uri.parse(uriString).getScheme().equalsIgnoreCase("com-access-view");
    }

	@Override
    public final boolean handle(String uriString) {
        Uri uri = Uri.parse(uriString);
        String lastSegment = null;
        if (uri.getPath() != null) {
            // For the path /a/123, lastIndexOf gives 2, so the id is 123; a path ending in /
            // yields an empty id.
            int lastIndexOf = uri.getPath().lastIndexOf("/") + 1;
            lastSegment = uri.getPath().substring(lastIndexOf);
        }
        return UriAction.callExtension("openViewer", uriString, lastSegment, uri.getQueryParameter("page"));
    }
}
