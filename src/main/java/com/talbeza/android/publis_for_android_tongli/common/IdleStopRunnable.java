/*
 * Scheduled by onDownloadError; on the executor thread it stops the download service only if
 * activeCount is still zero, so downloads started meanwhile keep it running.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class IdleStopRunnable implements Runnable
{
    final MGDownloadServiceManager manager;

    IdleStopRunnable(final MGDownloadServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized (this.manager.serviceLock) {
            if (this.manager.activeCount == 0) {
                this.manager.stopDownloadService();
            }
        }
    }
}
