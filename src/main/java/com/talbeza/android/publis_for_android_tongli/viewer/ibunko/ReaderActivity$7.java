/*
 * Handles broadcasts for the reader by switching on the intent action. A change in another app
 * forces a pause and a viewer refresh. A rendering restart reloads the page view and shows the
 * book-creation progress dialog. A completed speech utterance moves read-aloud to its next step.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbeza.android.nfbookreader.ProgressDialogManager;

class ReaderActivity$7 extends BroadcastReceiver {
    final /* synthetic */ ReaderActivity activity;

    ReaderActivity$7(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.talbeza.android.publis_for_android_tongli.ViewerUtil.ACTION_ONCHANGE_OTHER_APP")) {
            if (!this.activity.isFinishing() && this.activity.isPaused) {
                // needsForcePause is set first, so it is already true when refreshViewer runs.
                this.activity.needsForcePause = true;
                this.activity.refreshViewer();
            }
        } else if (intent.getAction().equals("com.talbeza.android.publis_for_android_tongli.ViewerUtil.ACTION_RESTART_RENDERING")) {
            if (this.activity.isBookLoaded()) {
                this.activity.pageView.reload(true);
                this.activity.progressDialogManager.show(ProgressDialogManager.Situation.BOOK_CREATION);
            }
        } else if (intent.getAction().equals("com.talbeza.android.publis_for_android_tongliTextToSpeechManager.ACTION_SPEAK_COMPLETED") && this.activity.readAloudOn) {
            String stringExtra = intent.getExtras().getString("com.talbeza.android.publis_for_android_tongliTextToSpeechManager.NAME_UTTERANCE_ID");
            // Only the utterance whose id matches the activity's current utteranceId moves
            // read-aloud on. Completions with no id or a different id are dropped.
            if (stringExtra != null && stringExtra.equals(this.activity.utteranceId)) {
                this.activity.onReadAloudPageFinished();
            }
        }
    }
}
