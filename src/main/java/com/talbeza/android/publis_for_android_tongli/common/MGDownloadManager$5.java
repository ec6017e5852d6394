/*
 * Observer that waits for a status change notification saying the target item has become not
 * downloaded, with or without a purchase, and then restarts its download once. On a match it
 * removes itself from purchaseContentsManager, resets the item's download status, and queues a
 * priority download task for targetCid with the stored request and error code.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Observable;
import java.util.Observer;

/** コンテンツの状態が「未購入･未DL」または「購入済み･未DL」に変更された時にダウンロードを再開します。 */
class ContentsStatusObserver2 implements Observer {
    MGDownloadManager manager;
    MGOnlineContentsListItem targetItem;
    String targetCid;
    MGDownloadManager$DlReqInfo dlReqInfo;
    int errorCode;

    ContentsStatusObserver2(MGDownloadManager manager, MGOnlineContentsListItem targetItem, String targetCid,
                            MGDownloadManager$DlReqInfo dlReqInfo, int errorCode) {
        this.manager = manager;
        this.targetItem = targetItem;
        this.targetCid = targetCid;
        this.dlReqInfo = dlReqInfo;
        this.errorCode = errorCode;
    }

    @Override
    public void update(Observable observable, Object data) {
        // data is cast without a check; a value that is not an ObserverNotificationInfo throws
        // ClassCastException, and null fails at info.type.
        ObserverNotificationInfo info = (ObserverNotificationInfo)data;
        if (info.type == ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER) {
            // The match is made on targetItem.contentsId, while the restarted task uses targetCid.
            if (info.contentsStatusInfo.contentsId.equals(targetItem.contentsId)
                    && ((info.contentsStatusInfo.status == ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED)
                    || (info.contentsStatusInfo.status == ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED))
                    ) {

                // Observerを解除
                manager.purchaseContentsManager.deleteObserver(this);

                // コンテンツの状態を変更
                MGDownloadManager.resetDownloadStatus(targetItem);

                // ダウンロードを再開
                manager.postPriorityDownloadTask(targetCid, dlReqInfo, errorCode);
            }
        }
    }
}
