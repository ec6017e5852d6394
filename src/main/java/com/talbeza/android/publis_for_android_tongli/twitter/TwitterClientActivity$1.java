/*
 * Authorization task used both after the login dialog and when TwitterUtil already holds a token
 * at start. On the background thread runTask logs in with the typed user name and password, unless
 * twitterUtil already reports authorization, and returns the resulting authorization state. Back
 * on the UI thread onTaskResult picks one outcome: an error dialog chosen from twitterUtil's error
 * code, a toast and finish in sign-in-only mode, a two-button success dialog answered by
 * TwitterClientActivity$1$1, or the filled tweet editor.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import android.content.Context;
import android.content.res.Resources;
import android.view.InflateException;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

class TwitterClientActivity$1 extends TwitterClientActivity$ShowProgressDialogTask {
    /**
     * Activity whose twitterUtil, input fields and mode flags this task reads, and on which it
     * shows its dialogs and toasts.
     */
    final TwitterClientActivity ownerActivity;

    TwitterClientActivity$1(TwitterClientActivity activity, Context context) {
        // The base class shows this progress message from onPreExecute until the task ends or is
        // cancelled.
        super(activity, context, R.string.twitter_progress_message_auth);
        this.ownerActivity = activity;
    }

    @Override
    protected final Boolean runTask() {
        // Skips the login call when a token is already held. In that case onCreate started the
        // task without the login dialog, and userNameInput and passwordInput were never created,
        // so they must not be read.
        if (this.ownerActivity.twitterUtil != null && !this.ownerActivity.twitterUtil.isAuthorized()) {
            String userName = ownerActivity.userNameInput.getText().toString();
            String userPassword = ownerActivity.passwordInput.getText().toString();
            ownerActivity.twitterUtil.authorizeWithToken(userName, userPassword);
        }
        // Success is read back from twitterUtil rather than from the login call, so a token that
        // already existed also counts as success.
        return Boolean.valueOf(this.ownerActivity.twitterUtil.isAuthorized());
    }

    @Override
    protected final void onTaskResult(Boolean authSuccess) {
        // Runs first so the progress dialog is gone before any error dialog, toast or success
        // dialog appears.
        super.onTaskResult(authSuccess);
        if (!authSuccess.booleanValue()) {
            // The codes fall into three messages: -12 and -1 give the connection error; -11, -7,
            // -6, -4 and -2 give the log-in error; -10, -9, -8, -5 and -3 give the auth error. Any
            // other code shows nothing, and the activity stays open.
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
            }
        }
        else {
            // Stays empty unless twitterUtil is still authorized; an empty name sends each branch
            // below to its error handling.
            String userName = "";
            if (ownerActivity.twitterUtil.isAuthorized()) {
                userName = ownerActivity.twitterUtil.getScreenName();
            }
            if (ownerActivity.signInOnly) {
                // The user has just typed credentials in the login dialog, so a toast reports the
                // result and the activity then finishes without a further dialog.
                if(ownerActivity.loginDialogShown){
                    if(userName.length()!=0){
                        // If the toast fails with one of these four errors, finishWithError ends
                        // the activity, and the return keeps the finish call below from running a
                        // second time.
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
                    }
                    else {
                        try {
                            Toast.makeText(ownerActivity, R.string.twitter_message_screen_name_error, Toast.LENGTH_LONG).show();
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
                    }
                    // Reached after either toast has been shown; a sign-in-only caller needs no
                    // further screen.
                    ownerActivity.finish();
                }
                else if (userName.length() != 0) {
                    try {
                        // The success text is a format string that is filled with the screen name.
                        String message = String.format(ownerActivity.getString(R.string.twitter_dialog_message_login_success), userName);
                        MGDialogManager.TwinBtnAlertDlgListenerWithCancel listener = new TwitterClientActivity$1$1(this);
                        // A null return means no dialog appeared. Calling onCancel then finishes
                        // the activity at once, just as a cancelled dialog would.
                        if (MGDialogManager.showTwinButtonDialogWithCancel(ownerActivity, message, ownerActivity.getString(R.string.twitter_dialog_button_ok), ownerActivity.getString(R.string.twitter_dialog_button_tweet), true, listener) == null) {
                            listener.onCancel();
                        }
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
                    // Uses the same code-to-message mapping as the failure branch above.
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
                    }
                }
            }
            else if (userName.length() != 0) {
                // Normal mode: showTweetView fills the layout that onCreate inflated hidden, then
                // makes it visible.
                ownerActivity.showTweetView(userName, false);
            }
            else {
                // Uses the same code-to-message mapping as the failure branch above.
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
                }
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on the background thread and does the same as the base class version.
        return this.runTask();
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread. The cast holds because runTask returns Boolean.valueOf, which is
        // never null.
        this.onTaskResult(((Boolean)result));
    }
}
