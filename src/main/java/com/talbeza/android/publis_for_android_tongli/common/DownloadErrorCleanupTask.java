/*
 * Scheduled by ServiceCallback.notifyError, it releases one active download under serviceLock and
 * stops the download service once none remain.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class DownloadErrorCleanupTask implements Runnable
{
    final ServiceCallback owner;

    DownloadErrorCleanupTask(final ServiceCallback serviceCallback) {
        owner = serviceCallback;
    }

    @Override
    public void run() {
        synchronized (owner.manager.serviceLock) {
            owner.manager.decrementActiveCount();
            if (owner.manager.activeCount == 0) {
                owner.manager.stopDownloadService();
            }
        }
    }

}
