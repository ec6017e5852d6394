/*
 * Listener for an error dialog that, on click or cancel, posts the stored error code through
 * postResult for a copy of the original request.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class SingleBtnAlertDlgListenerForErrorMessageDlg implements MGDialogManager.SingleBtnAlertDlgListenerForDLConnectionErrorDlg {
    private MGDownloadManager manager;
    private MGDownloadManager$DlReqInfo dlReqInfo;
    private String contentsId;
    private int errorCode;

    SingleBtnAlertDlgListenerForErrorMessageDlg(MGDownloadManager manager, MGDownloadManager$DlReqInfo dlReqInfo, String contentsId, int errorCode) {
        this.manager = manager;
        this.dlReqInfo = dlReqInfo;
        this.contentsId = contentsId;
        this.errorCode = errorCode;
    }

    @Override
    public void onClick() {
        // The copy keeps every field of dlReqInfo passed here except the third constructor
        // argument, which is forced to false.
        MGDownloadManager$DlReqInfo newInfo = new MGDownloadManager$DlReqInfo(dlReqInfo.contentsId, dlReqInfo.license,
                false, dlReqInfo.listener, dlReqInfo.retryOnNetworkError, dlReqInfo.useService, dlReqInfo.resetStatusOnError,
                dlReqInfo.priority, dlReqInfo.fromStore, dlReqInfo.versionName);

        manager.postResult(contentsId, errorCode, newInfo, null);
    }

    /**
     * Cancelling the dialog is handled exactly like pressing its button.
     */
    @Override
    public void onCancel() {
        onClick();
    }
}
