/*
 * Routes YouTube web links: canHandle matches on the URI authority, and handle offers the URI to
 * the openYoutube extension first, falling back to a system VIEW intent.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

class UriAction$1 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$1(UriAction action) {
        this.action = action;
    }

    @Override
	public final boolean canHandle(String uriString) {
        Uri uri = Uri.parse(uriString);
        return uri.getAuthority() != null && uri.getAuthority().equals("www.youtube.com");
    }

    @Override
	public final boolean handle(String uriString) {
        if (!UriAction.callExtension("openYoutube", uriString)) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uriString));
            try {
                action.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
