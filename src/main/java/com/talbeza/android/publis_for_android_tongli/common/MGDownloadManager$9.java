/*
 * Connection error dialog listener that closes all cancelable dialogs through MGDialogManager.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class DLConnectionErrorDlgListener implements MGDialogManager.SingleBtnAlertDlgListenerForDLConnectionErrorDlg {
    private int errorCode;
    private MGDownloadManager mDlManager;

    @Override
    public void onClick() {
        MGDialogManager.cancelCancelableDialogs();
    }

    /**
     * Cancelling behaves the same as clicking.
     */
    @Override
    public void onCancel() {
        onClick();
    }
}
