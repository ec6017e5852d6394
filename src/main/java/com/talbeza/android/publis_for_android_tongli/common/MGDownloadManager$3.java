/*
 * Operation runner that, while holding listLock, posts an error result with code -12 and no
 * pending list if the manager is not processing, and otherwise does nothing.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.List;

// 処理中でなければエラー結果を通知する
class NoCancelObjectCancelCheckRunnable implements MGContentsManager$ContentsListOperationRunner {
    private MGDownloadManager manager;
    private String contentsId;
    private MGDownloadManager$DlReqInfo dlReqInfo;

    NoCancelObjectCancelCheckRunnable(MGDownloadManager manager, String contentsId, MGDownloadManager$DlReqInfo dlReqInfo) {
        this.manager = manager;
        this.contentsId = contentsId;
        this.dlReqInfo = dlReqInfo;
    }

    @Override
    public int run(List operationList) {
        synchronized (manager.listLock) {
            // 処理中でなければエラーを通知する
            if (!manager.processing) {
                manager.postResult(contentsId, -12, dlReqInfo, null);
            }
        }
        // The return value is 0 in both cases, so callers cannot tell whether a result was posted.
        return 0;
    }
}
