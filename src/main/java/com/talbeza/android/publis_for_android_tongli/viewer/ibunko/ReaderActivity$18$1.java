/*
 * Shows the purchase button when run; ReaderActivity$18 posts it once the contents list is
 * complete.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

class ReaderActivity$18$1 implements Runnable {
    final ReaderActivity$18 observer;

    ReaderActivity$18$1(ReaderActivity$18 readerActivity$18) {
        this.observer = readerActivity$18;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.observer.activity.showPurchaseButton();
    }
}
