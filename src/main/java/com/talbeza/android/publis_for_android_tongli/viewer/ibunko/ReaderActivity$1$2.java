/*
 * Handles cancellation of the enquete dialog: reading resumes, and endFunctionEnquete is cleared
 * so the next message 6 builds a new enquete.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.content.DialogInterface;

class ReaderActivity$1$2 implements DialogInterface.OnCancelListener {
    final ReaderActivity$1 handler;

    ReaderActivity$1$2(ReaderActivity$1 readerActivity$1) {
        this.handler = readerActivity$1;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        this.handler.activity.resumeReading();
        this.handler.activity.endFunctionEnquete = null;
    }
}
