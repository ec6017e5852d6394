package com.talbeza.android.publis_for_android_tongli.common;

import java.util.List;

/**
 * Hands a result queued by postResult to handleCheckOrderResult. The pending list is held by
 * reference, not copied here.
 */
class PostResultRunnable implements Runnable {
    MGDownloadManager manager;
    String contentsId;
    int errCode;
    MGDownloadManager$DlReqInfo dlReqInfo;
    List<MGDownloadManager$DlReqInfo> pendingList;

    PostResultRunnable(MGDownloadManager manager, String contentsId, int errCode, MGDownloadManager$DlReqInfo dlReqInfo, List<MGDownloadManager$DlReqInfo> pendingList) {
        this.manager = manager;
        this.contentsId = contentsId;
        this.errCode = errCode;
        this.dlReqInfo = dlReqInfo;
        this.pendingList = pendingList;
    }

    @Override
    public void run() {
        manager.handleCheckOrderResult(contentsId, errCode, dlReqInfo, pendingList);
    }
}
