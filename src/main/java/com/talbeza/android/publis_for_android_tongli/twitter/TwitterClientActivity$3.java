/*
 * Text watcher on the tweet field that keeps the remaining-character counter and the post button
 * in step with each edit.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import android.text.Editable;
import android.text.TextWatcher;

import com.talbeza.android.publis_for_android_tongli.R;

class TwitterClientActivity$3 implements TextWatcher {
    final TwitterClientActivity activity;

    TwitterClientActivity$3(TwitterClientActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // getRemainingCharCount is 140 minus the code points typed, so 5 typed characters show
        // 135.
        activity.countView.setText(Integer.toString(activity.getRemainingCharCount()));
        // 140 or more left means the field is empty, so posting is turned off and the counter
        // colour is left as it is.
        if (activity.getRemainingCharCount() >= 140) {
            activity.postButton.setEnabled(false);
        }
        else if (activity.getRemainingCharCount() < 0) {
            activity.countView.setTextColor(activity.getResources().getColor(R.color.viewer_colorsetting_dialog_button_text_label_red));
            activity.postButton.setEnabled(false);
        }
        else if (activity.getRemainingCharCount() >= 0 && activity.getRemainingCharCount() <= 139) {
            activity.countView.setTextColor(activity.getResources().getColor(R.color.Text));
            activity.postButton.setEnabled(true);
        }
    }
}
