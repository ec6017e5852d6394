/*
 * Contents-list write operation run by runPendingCheckOrders. Under listLock, it reissues
 * checkOrder for each request that is waiting on a retry and has no license yet, and processing
 * stays true during the loop. It returns 1 if any reissue failed, else 0.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Iterator;
import java.util.List;

class MGDownloadManager$11 implements MGContentsManager$ContentsListOperationRunner {
    final MGDownloadManager manager;

    MGDownloadManager$11(MGDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final int run(List list) {
        int result = 0;

        synchronized (manager.listLock) {
            manager.processing = true;
            // リトライ待ちのcheckOrderリクエストを再発行します
            Iterator it = manager.downloadList.iterator();
            while (it.hasNext()) {
                MGDownloadManager$DlReqInfo info = (MGDownloadManager$DlReqInfo)it.next();
                if (info.contentsId != null && info.license == null && info.isRetryPending()) {
                    // The request is reissued with retry enabled and a 30-second timeout. On
                    // failure it stays pending for the next pass, unless its contents item has
                    // vanished, in which case it is dropped from the list.
                    if (!manager.checkOrder(info.contentsId, true, 30000L, false, info)) {
                        // コンテンツが存在しない場合はリストから削除します
                        if (MGContentsManager.getOnlineContentsItem(info.contentsId) == null) {
                            it.remove();
                            result = 1;
                            continue;
                        }
                        result = 1;
                        continue;
                    }
                    // 通信(ダウンロード)開始
                    info.setRetryPending(false);
                }
            }
            manager.processing = false;
        }

        return result;
    }
}
