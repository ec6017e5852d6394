/*
 * Receives reports from the download service and turns them into manager state and observer
 * events. Work that touches list items or the active count goes to manager.executor, so it runs in
 * order on one thread. downloadingFiles is updated directly under listLock, and its entries are a
 * contentsId followed directly by a file name, the same key startFileDownload matches.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.IMGDownloadManager$Stub;

import java.util.Iterator;

class ServiceCallback extends IMGDownloadManager$Stub
{
    final MGDownloadServiceManager manager;

    ServiceCallback(final MGDownloadServiceManager manager) {
        this.manager = manager;
    }

    /**
     * The status code n is also posted as the content's progress rate.
     */
    @Override
    public final void notifyStatus(final String s, final int n) {
        this.manager.executor.execute(new DownloadStatusUpdateTask(this, s, n));
        this.manager.notifyDownloadProgress(s, n);
    }

    @Override
    public final void notifyProgress(final String s, int n, final int downloadingInfo_DOWNLOADED, final String s2) {
        Log.i("PUBLIS", "Download Finish FileContents ID:" + s + " FileName:" + s2);
        synchronized (this.manager.listLock) {
            this.manager.downloadServiceInfo.downloadingFiles.remove(s + s2);
            if (n == 0) {
                final ObserverNotificationInfo o = new ObserverNotificationInfo();
                o.type = ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER;
                o.downloadingInfo = new ObserverNotificationInfo$DownloadingInfo();
                o.downloadingInfo.notifyType = ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE;
                o.downloadingInfo.contentsId = s;
                o.downloadingInfo.progress = downloadingInfo_DOWNLOADED;
                o.downloadingInfo.fileName = s2;
                o.downloadingInfo.result = n;
                this.manager.postNotification(o);
            }
        }
    }

    @Override
    public final void notifyComplete(final String s, int n, final String s2) {
        Log.i("PUBLIS", "Download Start FileContents ID:" + s + " FileName:" + s2);
        // Schedules the waiting-state check, then records the file key if new and posts a
        // START_FILE event with n as progress.
        this.manager.executor.execute(new DownloadNotifyWaitingTask(this, s));
        synchronized (this.manager.listLock) {
            final Iterator<String> iterator = this.manager.downloadServiceInfo.downloadingFiles.iterator();
            boolean b;
            // The loop leaves b true only when the iterator runs out without finding an equal key,
            // so a key is never added twice.
            while (true) {
                final boolean hasNext = iterator.hasNext();
                b = false;
                if (!hasNext) {
                    b = true;
                    break;
                }
                if (iterator.next().equals(s + s2)) {
                    break;
                }
            }
            if (b) {
                this.manager.downloadServiceInfo.downloadingFiles.add(s + s2);
            }
            final ObserverNotificationInfo o = new ObserverNotificationInfo();
            o.type = ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER;
            o.downloadingInfo = new ObserverNotificationInfo$DownloadingInfo();
            o.downloadingInfo.notifyType = ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_START_FILE;

            o.downloadingInfo.progress = n;
            o.downloadingInfo.fileName = s2;
            o.downloadingInfo.contentsId = s;
            this.manager.postNotification(o);
        }
    }

    @Override
    public final void notifyError(final String s, int n, final String ownerUserId) {
        // Result 0 schedules ContentsDownloadCompleteTask and posts progress 100, then continues
        // like other codes. -11 only posts the result and returns, so its keys stay listed and no
        // cleanup task releases the count. Other codes drop the content's keys, schedule
        // DownloadErrorCleanupTask, and post the result.
        if (n == 0) {
            this.manager.executor.execute(new ContentsDownloadCompleteTask(this, s, ownerUserId));
            this.manager.notifyDownloadProgress(s, 100);
        } else if ( -11 == n) {
            this.manager.notifyDownloaded(s, n);
            return;
        }
        synchronized (this.manager.listLock) {
            for (int i = 0; i < this.manager.downloadServiceInfo.downloadingFiles.size(); ++i) {
                if (((String) this.manager.downloadServiceInfo.downloadingFiles.get(i)).startsWith(s)) {
                    this.manager.downloadServiceInfo.downloadingFiles.remove(i);
                    // Steps back so the entry shifted into this index is checked too; for example
                    // with keys [c1a, c1b, c2x] and s "c1", both c1 keys go and c2x stays.
                    --i;
                }
            }
        }
        this.manager.executor.execute(new DownloadErrorCleanupTask(this));
        this.manager.notifyDownloaded(s, n);
        // Clearing it lets the next status for this content trigger requestContentsUpdate again.
        if(this.manager.lastDownloadingId.equals(s)) {
            this.manager.lastDownloadingId = "";
        }
    }
}
