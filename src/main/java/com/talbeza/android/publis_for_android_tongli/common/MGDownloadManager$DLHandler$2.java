/*
 * Checks under listLock whether a contents id is in canceledContents and, if so, reports the
 * cancel with code -7 in a way chosen by from.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.util.Log;

import java.util.List;

// リクエストがすでにキャンセルされているかチェックし、キャンセル済みなら結果を通知する
class CanceledChecker implements MGContentsManager$ContentsListOperationRunner {
    MGDownloadManager$DLHandler handler;
    MGDownloadManager$DlReqInfo dlReqInfo;
    String contentsId;
    int from;

    CanceledChecker(MGDownloadManager$DLHandler handler, String contentsId, int from, MGDownloadManager$DlReqInfo dlReqInfo) {
        this.handler = handler;
        this.contentsId = contentsId;
        this.from = from;
        this.dlReqInfo = dlReqInfo;
    }

    @Override
    public int run(List operationList) {
        // Returns 0 only when the id is not canceled. The id is left in canceledContents either way.
        int ret = 1; // 0: キャンセルされていない、1: すでにキャンセルされている
        synchronized (handler.manager.listLock) {
            if (handler.manager.canceledContents.contains(contentsId)) {
                Log.i("PUBLIS", "checkCanceled::request has already been canceled. send notify and finish cid=" + contentsId);
                // from 1 posts a result for dlReqInfo; from 2 or 3 calls handleDownloadResult with
                // false as its third argument; any other value only logs.
                if (from == 1) {
                    handler.manager.postResult(contentsId, -7, dlReqInfo, null);
                } else if (from == 2 || from == 3) {
                    handler.manager.handleDownloadResult(-7, dlReqInfo.showDialog, false, contentsId);
                }
            } else {
                ret = 0;
            }
        }

        // A value of 1 also covers from values that reported nothing.
        return ret;
    }
}
