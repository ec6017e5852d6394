/*
 * Claims URIs whose scheme AccountAuthUriChecker.isSignInUri accepts and sends them to the
 * openAccountAuthScreen extension, returning its result.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.net.Uri;

import com.talbeza.android.publis_for_android_tongli.preference.AccountAuthUriChecker;

class UriAction$16 implements UriAction$UriActionListener {
    final UriAction action;

    /**
     * Created once per listener; only the scheme, never the full URI, is passed to it.
     */
    private final AccountAuthUriChecker accountAuthChecker;

    UriAction$16(UriAction action) {
        this.action = action;
        accountAuthChecker = new AccountAuthUriChecker();
    }

    @Override
    public final boolean canHandle(String uriString) {
        String scheme = Uri.parse(uriString).getScheme();
        return scheme != null && accountAuthChecker.isSignInUri(scheme);
    }

    @Override
    public final boolean handle(String uriString) {
        return UriAction.callExtension("openAccountAuthScreen", uriString);
    }
}
