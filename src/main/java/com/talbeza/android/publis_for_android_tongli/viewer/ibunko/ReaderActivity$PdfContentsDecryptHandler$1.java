/*
 * Runs on the UI thread after decryption completes, recording that the PDF is decrypted and
 * opening it with the BookInfo passed in by the handler.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.ibunko.BookInfo;

class ReaderActivity$PdfContentsDecryptHandler$1 implements Runnable {
    final /* synthetic */ BookInfo bookInfo;
    final /* synthetic */ ReaderActivity$PdfContentsDecryptHandler handler;

    ReaderActivity$PdfContentsDecryptHandler$1(ReaderActivity$PdfContentsDecryptHandler readerActivity$PdfContentsDecryptHandler, BookInfo bookInfo) {
        this.handler = readerActivity$PdfContentsDecryptHandler;
        this.bookInfo = bookInfo;
    }

    @Override
    public void run() {
        // The flag is set even when the open below is skipped.
        this.handler.activity.isPdfDecrypted = true;
        // The open is skipped only when the activity is both paused and stopped, or is finishing.
        if (!this.handler.activity.isPaused || !this.handler.activity.isStopped) {
            if (!this.handler.activity.isFinishing()) {
                this.handler.activity.openDecryptedPdf(this.bookInfo);
            }
        }
    }
}
