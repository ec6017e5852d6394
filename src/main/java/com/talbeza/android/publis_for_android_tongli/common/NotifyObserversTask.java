/*
 * Delivers one notification on the executor thread. allDownloadsFinished is filled in only now,
 * under serviceLock, so it reflects activeCount at delivery rather than at posting. setChanged
 * must come first or Observable skips notifyObservers.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class NotifyObserversTask implements Runnable
{
    final MGDownloadServiceManager manager;
    final ObserverNotificationInfo info;

    NotifyObserversTask(final MGDownloadServiceManager manager, final ObserverNotificationInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void run() {
        synchronized (this.manager.serviceLock) {
            this.info.downloadingInfo.allDownloadsFinished = (this.manager.activeCount == 0);
        }
        this.manager.setChanged();
        this.manager.notifyObservers(this.info);
    }
}
