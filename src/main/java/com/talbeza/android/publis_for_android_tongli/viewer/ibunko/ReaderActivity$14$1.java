/*
 * Hides the loading progress bar (GONE) when run; ReaderActivity$14 posts it to the UI handler.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

class ReaderActivity$14$1 implements Runnable {
    final ReaderActivity$14 observer;

    ReaderActivity$14$1(ReaderActivity$14 readerActivity$14) {
        this.observer = readerActivity$14;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.observer.activity.loadingProgress.setVisibility(8);
    }
}
