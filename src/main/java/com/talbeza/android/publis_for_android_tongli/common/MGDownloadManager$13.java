/*
 * Authentication callback that resumes a download request through checkOrder once authentication
 * succeeds, or reports an error result through postResult when it fails.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class LoadAuthListener2 implements MGAccountManager.AccountManagerAuthListener {
    MGDownloadManager manager;
    String mContentsId;
    long mTimestamp;
    MGDownloadManager$DlReqInfo mDlReqInfo;

    LoadAuthListener2(MGDownloadManager manager, String contentsId, long updateTime, MGDownloadManager$DlReqInfo dlReqInfo) {
        this.manager = manager;
        mContentsId = contentsId;
        mTimestamp = updateTime;
        mDlReqInfo = dlReqInfo;
    }

    @Override
    public void onAuthFinished(boolean isAuthenticated, int errorCode, String errorMessage) {
        // On success checkOrder gets the manager's checkRetry value as read when this callback
        // runs, with autoStart fixed to true.
        if (isAuthenticated) {
            // 認証済みの場合はダウンロード処理を再開する.
            manager.checkOrder(mContentsId, manager.checkRetry, mTimestamp, true, mDlReqInfo);

        } else {
            int err = -5;

            // A null message is replaced before the comparison below, so a null message always
            // ends with code -5.
            if (errorMessage == null) {
                errorMessage = "L08";
            }
            if (errorMessage.equals("010")) {
                err = -17;
            }
            manager.postResult(mContentsId, err, mDlReqInfo, null);
        }
    }

    @Override
    public boolean onAuthError(int responseCode, String exceptionMessage) {
        return false;
    }
}
