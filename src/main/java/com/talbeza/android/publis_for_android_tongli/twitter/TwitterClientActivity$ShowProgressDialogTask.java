/*
 * Base for this screen's background tasks. onPreExecute shows a non-cancelable progress dialog
 * with the given message, doInBackground calls runTask off the UI thread, and onPostExecute hands
 * the Boolean result to onTaskResult. onTaskResult and onCancelled do the same cleanup, so the
 * dialog goes away and activity.progressTask is cleared whether the task completes or is
 * cancelled.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.InflateException;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

class TwitterClientActivity$ShowProgressDialogTask extends AsyncTask {
    /**
     * Created in onPreExecute and set back to null once it is dismissed.
     */
    private ProgressDialog progressDialog;
    final TwitterClientActivity activity;
    private final Context context;
    /**
     * String resource id of the progress text.
     */
    private final int messageId;

    public TwitterClientActivity$ShowProgressDialogTask(TwitterClientActivity activity, Context context, int messageId) {
        super();
        this.activity = activity;
        this.context = context;
        this.messageId = messageId;
    }

    /**
     * Runs off the UI thread; subclasses override it to do the work and return whether it
     * succeeded.
     */
    protected Boolean runTask() {
        return null;
    }

    /**
     * Subclasses must call this first. Resetting progressTask to null is what lets the login
     * button start a new task.
     */
    protected void onTaskResult(Boolean success) {
        // The dialog is null when onPreExecute saw a cancellation, so only a dialog that exists
        // and is showing gets dismissed.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        this.activity.progressTask = null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.runTask();
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after onPause cancels the task, so the
        // same cleanup has to happen here.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        this.activity.progressTask = null;
    }

    @Override
    protected void onPostExecute(Object result) {
        this.onTaskResult(((Boolean)result));
    }

    @Override
    protected void onPreExecute() {
        // A task cancelled before it started shows no dialog.
        if (!this.isCancelled()) {
            this.progressDialog = MGDialogManager.createProgressDialog(this.context);
            this.progressDialog.setProgressStyle(0);
            this.progressDialog.setMessage(this.context.getString(this.messageId));
            // Not cancelable, so the dialog stays until the task ends or is cancelled.
            this.progressDialog.setCancelable(false);
            
            try {
                this.progressDialog.show();
            }
            catch (OutOfMemoryError e){
                e.printStackTrace();
                activity.finishWithError();
            }
            catch (NullPointerException e){
                    e.printStackTrace();
                    activity.finishWithError();
            }
            catch (Resources.NotFoundException e){
                    e.printStackTrace();
                    activity.finishWithError();
            }
            catch (InflateException e){
                    e.printStackTrace();
                    activity.finishWithError();
            }
        }
    }
}
