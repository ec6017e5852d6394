/*
 * Hides the contents progress view (GONE) when run; ReaderActivity$15 posts it to the UI handler.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

class ReaderActivity$15$1 implements Runnable {
    final ReaderActivity$15 observer;

    ReaderActivity$15$1(ReaderActivity$15 readerActivity$15) {
        this.observer = readerActivity$15;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.observer.activity.contentsProgress.setVisibility(8);
    }
}
