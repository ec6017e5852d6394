/*
 * Scheduled by onDownloadFailed, it stops the download service on the executor thread only if no
 * download is active by the time it runs.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class IdleStopAfterFailureRunnable
implements Runnable
{
    final MGDownloadServiceManager manager;

    IdleStopAfterFailureRunnable(final MGDownloadServiceManager manager) {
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
