/*
 * Observer of download service notifications that handles two kinds of downloading events for the
 * request found by contents id. A file-finished event may stop some lookinside downloads or move
 * an item into a progressive downloading state once enough has arrived to read. A downloaded event
 * passes the result to handleDownloadResult, removes this observer when no download requests
 * remain, and refreshes the item's view.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Observable;
import java.util.Observer;

class DownloadingObserver implements Observer {
    MGDownloadManager$DLHandler handler;

    DownloadingObserver(MGDownloadManager$DLHandler dlHandler){
        handler = dlHandler;
    }

    @Override
    public void update(Observable o, Object arg) {
        ObserverNotificationInfo arg1 = (ObserverNotificationInfo)arg;
        boolean isAutoStart = false;

        // Only DOWNLOADING_OBSERVER notifications whose notify type is DOWNLOADED or
        // DOWNLOAD_FINISH_FILE get past these checks.
        if(arg1.type != ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
            return;
        }

        if (arg1.type == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
            if (arg1.downloadingInfo.notifyType != ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED &&
                    arg1.downloadingInfo.notifyType != ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {
                return;
            }
        } else {
            return;
        }
        String contentsId = arg1.downloadingInfo.contentsId;

        MGOnlineContentsListItem targetItem = MGContentsManager.getOnlineContentsItem(contentsId);
        MGDownloadManager$DlReqInfo info = handler.manager.findRequest(contentsId);
        if (arg1.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {

            // A file-finished event is ignored without an online item, a request, or a license on
            // that request.
            if (targetItem == null || info == null || info.license == null) {
                return;
            }

            // イベント発行時点(DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE)で、ダウンロードが完了しているかチェック
            if (!handler.manager.isDownloaded(contentsId)) {
                return;
            }

            // In lookinside progressive downloading, formats 6, 9 and 11 cancel the download;
            // other formats do nothing more.
            if (targetItem.getContentsStatus() == ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
                // 特定のコンテンツ形式の場合はDLを停止させる
                switch (info.license.contentFormat) {
                    case 6:
                    case 9:
                    case 11:
                        handler.manager.cancelDownload(contentsId, false);
                        break;
                    default:
                        break;
                }

            } else if (targetItem.getContentsStatus() != ContentsListStatus$ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING
                    && MGContentsManager.isProgressiveReadable(info.license.contentFormat, arg1.downloadingInfo.progress)) {
                // priTest is the license count, with -1 treated as 0.
                int priTest = 0;
                if (info != null && info.license != null) {
                    priTest = MGContentsManager.getLicenseCount(info.license);
                    if (priTest == -1) {
                        priTest = 0;
                    }
                }
                // Example: priority 0 and license count 2 give priority 2, then 3 after the
                // increment, so the page count becomes at least 48.
                if (targetItem.getPriority() == 0) {
                    targetItem.setPriority(priTest);
                }
                // 優先度を上げる
                targetItem.setPriority(targetItem.getPriority() + 1);

                int newPageCount = targetItem.getPriority() * 16;
                if (newPageCount > targetItem.getPageCount()) {
                    targetItem.setPageCount(newPageCount);
                }

                priTest = 0;
                if (info != null && info.license != null) {
                    priTest = MGContentsManager.getLicenseCount(info.license);
                    if (priTest == -1) {
                        priTest = 0;
                    }
                }
                // This early return comes after priority and page count were already changed, so
                // only the status change and view refresh are skipped.
                if ((!MGPurchaseContentsManager.isValidPriority(priTest)) && (!MGPurchaseContentsManager.isValidPriority(targetItem.getPriority()))) {
                    return;
                }

                // リスト項目の状態を更新
                if (targetItem.checkBoolean(new CheckStatusLookinside())) {
                    // A lookinside state takes precedence; an item in neither state set keeps its
                    // status but is still refreshed.
                    targetItem.setContentsStatus(ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING);
                } else if (targetItem.checkBoolean(new CheckStatusMain())) {
                    targetItem.setContentsStatus(ContentsListStatus$ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING);
                    MGContentsManager.applyContentsInfoFile(targetItem.contentsId, handler.manager.fileManager,
                            handler.manager.databaseManager, handler.manager.userId, false);
                }
                // 変化した項目のviewを書き換え
                handler.manager.purchaseContentsManager.notifyItemChanged(targetItem);
            }
            // File-finished events end here and never reach handleDownloadResult.
            return;
        }
        // Without a request, isAutoStart stays false; otherwise it takes the request's showDialog
        // value.
        if (info != null) {
            isAutoStart = info.showDialog;
        }
        handler.manager.handleDownloadResult(arg1.downloadingInfo.result, isAutoStart, arg1.downloadingInfo.allDownloadsFinished, contentsId);

        // The list size is read under listLock so the observer is removed only when no request
        // remains.
        synchronized (handler.manager.listLock) {
            // ダウンロードリクエストが0になったらObserverを外す
            if (handler.manager.downloadList.size() <= 0) {
                handler.manager.downloadServiceManager.deleteObserver(this);
            }
        }
        // 変化した項目のviewを書き換え
        handler.manager.purchaseContentsManager.notifyItemChanged(targetItem);
    }
}
