/*
 * Runs PDF decryption and temp-file clean-up as messages on the looper it is given, so the work
 * happens on that looper's thread rather than on the caller's. startDecrypt, cancelDecrypt and
 * deleteAllDecryptedContents each drop any queued message of their own kind before queuing a new
 * one, so repeated calls collapse into one pending request. Decryption writes the plain PDF to the
 * activity's pdfTempPath and hands the result to the UI thread. A cancel still waiting in the
 * queue makes the handler discard that result instead.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;

class ReaderActivity$PdfContentsDecryptHandler extends Handler {
    final /* synthetic */ ReaderActivity activity;

    public ReaderActivity$PdfContentsDecryptHandler(ReaderActivity readerActivity, Looper looper) {
        super(looper);
        this.activity = readerActivity;
    }

    /**
     * Resets the decrypted flag and removes everything under pdfTempPath; both the cancel message
     * and the post-decryption cancel check use it.
     */
    private void deleteDecryptedContent() {
        this.activity.isPdfDecrypted = false;
        MGFileManager.deleteRecursively(this.activity.pdfTempPath);
    }

    public final void startDecrypt() {
        removeMessages(1);
        sendEmptyMessage(1);
    }

    public final void cancelDecrypt() {
        removeMessages(2);
        sendEmptyMessage(2);
    }

    public final void deleteAllDecryptedContents() {
        removeMessages(3);
        sendEmptyMessage(3);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The book is read from the Config singleton when the message is handled, not when
                // it was sent.
                BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
                if (bookInfo == null) {
                    Log.e("PUBLIS", "ReaderActivity:decryptContent bookInfo is null");
                    return;
                }
                MGFileManager fileManager = this.activity.fileManager;
                // Decrypts pdfEncPath into pdfTempPath with the book's content key and the device
                // id bytes, but only when no file already exists at the temp path. An existing
                // file is reused as is.
                if (!MGFileManager.fileExists(this.activity.pdfTempPath)) {
                    MGNativeManager.decryptContentData(this.activity.contentsManager.getContentKey(bookInfo.getBookId()), this.activity.app.getDeviceIdString().getBytes(), this.activity.pdfEncPath, this.activity.pdfTempPath);
                }
                // a pending cancel request discards the freshly decrypted file
                if (hasMessages(2)) {
                    // Removing the queued cancel here keeps it from running a second delete after
                    // this one.
                    removeMessages(2);
                    deleteDecryptedContent();
                    return;
                }
                this.activity.runOnUiThread(new ReaderActivity$PdfContentsDecryptHandler$1(this, bookInfo));
                return;
            case 2:
                deleteDecryptedContent();
                return;
            case 3:
                // The current book serves only as a guard. The deletion removes every file
                // matching .*.pdf in the resolved tmp/ directory, not only this book's.
                if (((BookInfo) Config.getInstance().getValue("BookInfo", null)) == null) {
                    Log.e("PUBLIS", "ReaderActivity:deleteAllPdfDecryptContents bookInfo is null");
                    return;
                }
                MGFileManager.deleteFilesMatching(MGFileManager.resolveFilePath("tmp/"), ".*.pdf");
                return;
            default:
                return;
        }
    }
}
