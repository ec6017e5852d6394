/*
 * Reports a sign-in abandoned from the login dialog with a toast and then closes the activity, the
 * same steps TwitterClientActivity$5 takes when the dialog is cancelled.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.InflateException;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.R;

/**
 * The cancel button of the login dialog.
 */
class TwitterClientActivity$7 implements DialogInterface.OnClickListener {
    /**
     * Activity that built the login dialog; the toast is shown on it and it is the one finished.
     */
    final TwitterClientActivity activity;

    TwitterClientActivity$7(TwitterClientActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        
        try {
            Toast.makeText(activity, R.string.twitter_message_auth_cancel, Toast.LENGTH_SHORT).show();
        }
        
        catch (OutOfMemoryError e){
            e.printStackTrace();
            activity.finishWithError();
            return;
        }
        catch (NullPointerException e){
            e.printStackTrace();
            activity.finishWithError();
            return;
        }
        catch (Resources.NotFoundException e){
            e.printStackTrace();
            activity.finishWithError();
            return;
        }
        catch (InflateException e){
            e.printStackTrace();
            activity.finishWithError();
            return;
        }
        activity.finish();
    }
}
