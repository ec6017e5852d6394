/*
 * Runnable that replays a checkOrder call with the arguments captured at construction, so the call
 * can run later on whatever executes it.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class ResumeRunnable implements Runnable {
    MGDownloadManager manager;
    String mContentsId;
    boolean mCheckRetry;
    long mTimestamp;
    /**
     * Set to true here and not changed by any code in this class, so run always passes true.
     */
    boolean mAutoStart = true;
    MGDownloadManager$DlReqInfo mDlReqInfo;

    ResumeRunnable(MGDownloadManager manager, String contentsId, boolean checkRetry, long updateTime, MGDownloadManager$DlReqInfo dlReqInfo) {
        this.manager = manager;
        mContentsId = contentsId;
        mCheckRetry = checkRetry;
        mTimestamp = updateTime;
        mDlReqInfo = dlReqInfo;
    }

    @Override
    public void run() {
        manager.checkOrder(mContentsId, mCheckRetry, mTimestamp, mAutoStart, mDlReqInfo);
    }
}
