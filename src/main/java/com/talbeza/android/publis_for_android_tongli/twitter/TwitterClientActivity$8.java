/*
 * Task that completes an authorization returned through onActivityResult. runTask asks twitterUtil
 * to fetch the access token and reports whether it is now authorized. onTaskResult then takes one
 * of four paths: the auth error dialog on failure; a toast and finish in sign-in-only mode; the
 * tweet editor with the screen name plus a success toast; or, when the screen name comes back
 * empty, an error dialog chosen from twitterUtil's error code.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.InflateException;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.R;

class TwitterClientActivity$8 extends TwitterClientActivity$ShowProgressDialogTask {
    final TwitterClientActivity ownerActivity;
    /**
     * Result data handed over by onActivityResult.
     */
    final Intent intent;

    TwitterClientActivity$8(TwitterClientActivity activity, Context context, Intent intent) {
        super(activity, context, R.string.twitter_progress_message_access_token);
        this.ownerActivity = activity;
        this.intent = intent;
    }

    @Override
    protected final Boolean runTask() {
        // Runs on the background thread. Success is read from isAuthorized afterwards, not from
        // the fetch call.
        this.ownerActivity.twitterUtil.fetchAccessToken();
        return Boolean.valueOf(this.ownerActivity.twitterUtil.isAuthorized());
    }

    @Override
    protected final void onTaskResult(Boolean authSuccess) {
        super.onTaskResult(authSuccess);
        // Every failure here gives the auth error dialog without looking at the error code; that
        // dialog's button finishes the activity.
        if (!authSuccess.booleanValue()) {
            ownerActivity.showErrorDialog(R.string.twitter_message_auth_error);
            return;
        }
        // A sign-in-only caller needs no editor, so the activity finishes after the success toast.
        if (ownerActivity.signInOnly) {
            try {
                Toast.makeText(ownerActivity, R.string.twitter_message_auth_success, Toast.LENGTH_LONG).show();
            }
            
            catch (OutOfMemoryError e){
                e.printStackTrace();
                ownerActivity.finishWithError();
                return;
            }
            catch (NullPointerException e){
                    e.printStackTrace();
                    ownerActivity.finishWithError();
                    return;
            }
            catch (Resources.NotFoundException e){
                    e.printStackTrace();
                    ownerActivity.finishWithError();
                    return;
            }
            catch (InflateException e){
                    e.printStackTrace();
                    ownerActivity.finishWithError();
                    return;
            }
            // Skipped when finishWithError has already ended the activity.
            ownerActivity.finish();
            return;
        }
        String userName = "";
        if (ownerActivity.twitterUtil.isAuthorized()) {
            userName = ownerActivity.twitterUtil.getScreenName();
        }
        if (userName.length() != 0) {
            // The editor is shown before the toast, so if the toast fails the activity is ended
            // through finishWithError even though the editor has already appeared.
            ownerActivity.showTweetView(userName, false);
            try {
                Toast.makeText(ownerActivity, R.string.twitter_message_auth_success, Toast.LENGTH_LONG).show();
            }
            catch (OutOfMemoryError e){
                e.printStackTrace();
                ownerActivity.finishWithError();
            }
            catch (NullPointerException e){
                    e.printStackTrace();
                    ownerActivity.finishWithError();
            }
            catch (Resources.NotFoundException e){
                    e.printStackTrace();
                    ownerActivity.finishWithError();
            }
            catch (InflateException e){
                    e.printStackTrace();
                    ownerActivity.finishWithError();
            }
        }
        else {
            // Uses the same mapping as TwitterClientActivity$1. Code 0 is listed explicitly and
            // shows nothing.
            switch (ownerActivity.twitterUtil.getErrorCode()) {
                case -12:
                case -1:
                    ownerActivity.showErrorDialog(R.string.twitter_message_connection_error);
                    break;
                case -11:
                case -7:
                case -6:
                case -4:
                case -2:
                    ownerActivity.showErrorDialog(R.string.twitter_message_log_in_error);
                    break;
                case -10:
                case -9:
                case -8:
                case -5:
                case -3:
                    ownerActivity.showErrorDialog(R.string.twitter_message_auth_error);
                    break;
                case 0:
                    break;
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.runTask();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because runTask returns Boolean.valueOf, which is never null.
        this.onTaskResult(((Boolean)result));
    }
}
