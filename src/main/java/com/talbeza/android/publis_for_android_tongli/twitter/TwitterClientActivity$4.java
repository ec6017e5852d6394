/*
 * Key listener for the login dialog: it consumes key code 84 so the dialog does not act on it, and
 * passes every other key on.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import android.content.DialogInterface;
import android.view.KeyEvent;

class TwitterClientActivity$4 implements DialogInterface.OnKeyListener {
    final TwitterClientActivity activity;

    TwitterClientActivity$4(TwitterClientActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == 84) {
            return true;
        }
        return false;
    }
}
