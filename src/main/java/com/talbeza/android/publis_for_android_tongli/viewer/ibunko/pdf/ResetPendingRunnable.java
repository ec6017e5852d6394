/*
 * Posted 450 ms after a gallery selection; clears selectionPending so GalleryClickListener accepts
 * clicks again.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko.pdf;

class ResetPendingRunnable implements Runnable {
    final PageSwitcherDialog dialog;

    ResetPendingRunnable(PageSwitcherDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * selectionPendingフラグを元に戻す
     */
    @Override
    public void run() {
        dialog.selectionPending = false;
    }
}
