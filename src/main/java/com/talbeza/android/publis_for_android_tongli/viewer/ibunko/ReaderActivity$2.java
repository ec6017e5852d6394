/*
 * Adapts the reader's progress-dialog callbacks to the activity's own progress dialog, honouring
 * its progressDialogSuppressed flag.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.nfbookreader.ProgressDialogManager;

class ReaderActivity$2 implements ProgressDialogManager {
    final ReaderActivity activity;

    ReaderActivity$2(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override // com.talbeza.android.nfbookreader.ProgressDialogManager
    public final void show(ProgressDialogManager.Situation situation) {
        boolean showDialog = true;
        // While suppressed, show does nothing for any situation.
        if (this.activity.progressDialogSuppressed) {
            return;
        }
        // Only book creation shows the progress dialog.
        switch (situation) {
            case BOOK_CREATION:
                break;
            default:
                showDialog = false;
                break;
        }
        if (showDialog) {
            this.activity.showProgressDialog();
        }
    }

    @Override // com.talbeza.android.nfbookreader.ProgressDialogManager
    public final void dismiss() {
        this.activity.dismissProgressDialog();
    }
}
