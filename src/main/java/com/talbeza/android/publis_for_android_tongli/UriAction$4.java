/*
 * Handles com-access-store URIs by trying store extensions in a fixed order: content by id, then
 * tag by taggroup and tag, then search as the last resort.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.net.Uri;

class UriAction$4 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$4(UriAction action) {
        this.action = action;
    }

	@Override
	public final boolean canHandle(String uriString) {
        return Uri.parse(uriString).getScheme() != null && Uri.parse(uriString).getScheme().equalsIgnoreCase("com-access-store");
    }

	@Override
	public final boolean handle(String uriString) {
        Uri uri = Uri.parse(uriString);
        String id = uri.getQueryParameter("id");
        String search = uri.getQueryParameter("search");
        String tag = uri.getQueryParameter("tag");
        String tagGroup = uri.getQueryParameter("taggroup");
        String wording = uri.getQueryParameter("wording");
        // A false result here falls through to the next form rather than ending the call.
        if (id != null && UriAction.callExtension("openStoreContent", uriString, id)) {
            return true;
        }
        if (tagGroup != null && tag != null && UriAction.callExtension("openStoreTag", uriString, tagGroup, tag, wording)) {
            return true;
        }
        // May be reached with search and wording both null; for example, a URI with only a tag
        // parameter has no taggroup and lands here.
        return UriAction.callExtension("openStoreSearch", uriString, search, wording);
    }
}
