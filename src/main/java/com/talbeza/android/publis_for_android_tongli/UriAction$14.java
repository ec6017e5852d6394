/*
 * Handles tel URIs, matched case-insensitively, by offering them to the openDial extension and
 * otherwise starting a DIAL intent, which opens the dialer with the number filled in rather than
 * placing the call.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

class UriAction$14 implements UriAction$UriActionListener {
    final UriAction action;

    UriAction$14(UriAction action) {
        this.action = action;
    }

    @Override
	public final boolean canHandle(String uriString) {
        return Uri.parse(uriString).getScheme() != null && Uri.parse(uriString).getScheme().equalsIgnoreCase("tel");
    }

    @Override
	public final boolean handle(String uriString) {
        Uri uri = Uri.parse(uriString);
        if (!UriAction.callExtension("openDial", uriString)) {
            Intent intent = new Intent("android.intent.action.DIAL", uri);
            try {
                action.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Returns true whether the extension, the intent or neither took effect.
        return true;
    }
}
