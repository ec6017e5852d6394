/*
 * Reapplies the PDF settings with true and refreshes the options menu, once the contents list has
 * arrived.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

class ReaderActivity$16$1 implements Runnable {
    final ReaderActivity$16 observer;

    ReaderActivity$16$1(ReaderActivity$16 readerActivity$16) {
        this.observer = readerActivity$16;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.observer.activity.applyPdfSettings(true);
        this.observer.activity.invalidateOptionsMenu();
    }
}
