/*
 * Puts a deferred thumbnail request back on the loader's queue when the dialog's handler runs it,
 * one second after the loader found the dialog busy.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko.pdf;

class ThumbnailRunnable implements Runnable {
    final ThumbnailLoaderThread thread;
    final ThumbnailLoaderItem item;
    final int pageMode;

    ThumbnailRunnable(ThumbnailLoaderThread thread, ThumbnailLoaderItem item, int pageMode) {
        this.thread = thread;
        this.item = item;
        this.pageMode = pageMode;
    }

    @Override
    public void run() {
        thread.enqueue(item, pageMode);
    }
}
