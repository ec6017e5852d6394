package com.talbeza.android.publis_for_android_tongli.twitter;

import android.content.DialogInterface;

/**
 * The login button of the login dialog starts the authorization task.
 */
class TwitterClientActivity$6 implements DialogInterface.OnClickListener {
    final TwitterClientActivity activity;

    TwitterClientActivity$6(TwitterClientActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // A task is started only when none is running, so repeated taps never start a second one.
        if (activity.progressTask == null) {
            activity.startAuthTask();
        }
    }
}
