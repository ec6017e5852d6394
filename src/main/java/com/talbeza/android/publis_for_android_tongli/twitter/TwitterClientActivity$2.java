/*
 * Background task that posts the tweet editor's text through twitterUtil. runTask treats empty
 * text as nothing to send and reports success only when twitterUtil.tweet returns a non-null
 * value. onTaskResult then shows a toast for the outcome and closes the activity only after a
 * successful post, so a failed post leaves the text in the editor.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import android.content.Context;
import android.content.res.Resources;
import android.view.InflateException;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.R;

class TwitterClientActivity$2 extends TwitterClientActivity$ShowProgressDialogTask {
    final TwitterClientActivity ownerActivity;

    TwitterClientActivity$2(TwitterClientActivity mainActivity, Context context) {
        super(mainActivity, context, R.string.twitter_progress_message_tweet);
        this.ownerActivity = mainActivity;
    }

    @Override
    protected final Boolean runTask() {
        String tweetText = ownerActivity.messageInput.getText().toString();
        // Empty text is never sent: it becomes null, tweet is skipped and the task reports
        // failure.
        if (tweetText.length() == 0) {
            tweetText = null;
        }
        String tweetResult = (tweetText != null ? ownerActivity.twitterUtil.tweet(tweetText) : null);
        // Only whether tweet returned null matters here; the returned string itself is not used.
        return tweetResult != null;
    }

    @Override
    protected final void onTaskResult(Boolean sending) {
        super.onTaskResult(sending);
        // Any failure, including empty text, shows the invalid-token toast and keeps the editor
        // open for another try.
        if (!sending.booleanValue()) {
            try {
                Toast.makeText(ownerActivity, R.string.twitter_message_invalid_token, Toast.LENGTH_SHORT).show();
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
            try {
                Toast.makeText(ownerActivity, R.string.twitter_message_tweet_success, Toast.LENGTH_SHORT).show();
            }
            catch (OutOfMemoryError e){
                e.printStackTrace();
                ownerActivity.finishWithError();
                // The return keeps finish from running again after finishWithError has already
                // closed the activity.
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
            // A sent tweet closes the editor.
            ownerActivity.finish();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.runTask();
    }

    @Override
    protected void onPostExecute(Object result) {
        this.onTaskResult(((Boolean)result));
    }
}
