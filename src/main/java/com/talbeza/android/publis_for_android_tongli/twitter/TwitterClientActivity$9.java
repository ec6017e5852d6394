/*
 * Button listener for the single-button dialog from showErrorDialog. Pressing the button closes
 * the activity, so every error dialog ends this screen.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

class TwitterClientActivity$9 implements MGDialogManager.SingleBtnAlertDlgListener {
    final TwitterClientActivity activity;

    TwitterClientActivity$9(TwitterClientActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override
    public final void onClick() {
        activity.finish();
    }
}
