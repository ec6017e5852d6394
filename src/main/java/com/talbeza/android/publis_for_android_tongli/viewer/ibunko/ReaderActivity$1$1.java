/*
 * Handles cancellation of the end-function dialog: reading resumes, and the activity's endFunction
 * is cleared so the next message 5 builds a new dialog.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.content.DialogInterface;

class ReaderActivity$1$1 implements DialogInterface.OnCancelListener {
    final ReaderActivity$1 handler;

    ReaderActivity$1$1(ReaderActivity$1 readerActivity$1) {
        this.handler = readerActivity$1;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        this.handler.activity.resumeReading();
        this.handler.activity.endFunction = null;
    }
}
