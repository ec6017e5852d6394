/*
 * Handles the answer to the login-success dialog that TwitterClientActivity$1 shows. Every path
 * finishes the owning activity; a false result first clears the stored access token and shows the
 * cancel toast.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

class TwitterClientActivity$1$1 implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
    final TwitterClientActivity$1 outerTask;

    TwitterClientActivity$1$1(TwitterClientActivity$1 task) {
        super();
        this.outerTask = task;
    }

    @Override
    public final void onCancel() {
        // Cancel is passed on as a true result, so cancelling only finishes the activity and
        // leaves the token in place.
        this.onResult(true);
    }

    @Override
    public final void onResult(boolean isCanceled) {
        if (!isCanceled) {
            this.outerTask.ownerActivity.twitterUtil.clearAccessToken();
            Toast.makeText(this.outerTask.ownerActivity, R.string.twitter_message_cancel, Toast.LENGTH_SHORT).show();
        }
        this.outerTask.ownerActivity.finish();
    }
}
