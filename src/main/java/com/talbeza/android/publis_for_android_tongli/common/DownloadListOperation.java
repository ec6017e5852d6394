/*
 * Rebuilds download state once the service is bound: run asks the service which contents it is
 * still downloading, takes that count as activeCount and moves each listed item on.
 * restoreDownloadingItems hands it to MGContentsManager.runContentsListRead; run ignores the list
 * it is given and returns 0 on every path.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

class DownloadListOperation implements MGContentsManager$ContentsListOperationRunner
{
    final MGDownloadServiceManager manager;

    DownloadListOperation(final MGDownloadServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public final int run(final List list) {
        synchronized (this.manager.serviceLock) {
            final ArrayList<String> list2 = new ArrayList<String>();
            try {
                // listDownloads fills list2 with content ids, and its return value replaces
                // activeCount outright, including the 1 that init sets from the IS_DOWNLOADING
                // preference.
                this.manager.activeCount = this.manager.service.listDownloads(this.manager.downloadCallback, list2);
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
                // A failed call counts as nothing running, which leads to the unbind below.
                this.manager.activeCount = 0;
            }
            if (this.manager.activeCount == 0) {
                this.manager.unbindDownloadService();
            }
            else {
                for (int i = 0; i < list2.size(); ++i) {
                    final MGOnlineContentsListItem contentsItem = this.manager.contentsManager.getOnlineContentsItem(list2.get(i));
                    if (contentsItem != null) {
                        contentsItem.applyActionEvent(ContentsListStatus$ActionEventType.RECEIVE_DOWNLOAD_NOTIFICATION);
                    }
                }
                return 0;
            }
        }
        return 0;
    }
}
