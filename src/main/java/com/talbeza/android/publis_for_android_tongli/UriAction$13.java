/*
 * Handles mailto URIs, matched case-insensitively, by offering them to the openMailer extension
 * and otherwise starting a SENDTO intent with the parsed URI so that a mail app can compose to
 * that address.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

class UriAction$13 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$13(UriAction action) {
        this.action = action;
    }

    @Override
	public final boolean canHandle(String uriString) {
        return Uri.parse(uriString).getScheme() != null && Uri.parse(uriString).getScheme().equalsIgnoreCase("mailto");
    }

    @Override
	public final boolean handle(String uriString) {
        Uri uri = Uri.parse(uriString);
        if (!UriAction.callExtension("openMailer", uriString)) {
            Intent intent = new Intent("android.intent.action.SENDTO", uri);
            try {
                action.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Always true, so a mailto URI counts as handled even if no mail app exists.
        return true;
    }
}
