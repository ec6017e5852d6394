/*
 * Operation runner that, under listLock, posts an error result with code -6 and no pending list
 * when the manager is not processing; otherwise it does nothing.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.List;

// 処理中でなければキャンセルのエラー結果を通知する
class CancelCheckRunnable implements MGContentsManager$ContentsListOperationRunner {
    private MGDownloadManager manager;
    private String contentsId;
    private MGDownloadManager$DlReqInfo dlReqInfo;

    CancelCheckRunnable(MGDownloadManager manager, String contentsId, MGDownloadManager$DlReqInfo dlReqInfo) {
        this.manager = manager;
        this.contentsId = contentsId;
        this.dlReqInfo = dlReqInfo;
    }

    @Override
    public int run(List operationList) {
        synchronized (manager.listLock) {
            // 処理中でなければエラーを通知する
            if (!manager.processing) {
                manager.postResult(contentsId, -6, dlReqInfo, null);
            }
        }
        // Returns 0 whether or not a result was posted.
        return 0;
    }
}
