/*
 * Connection-error dialog listener: whether the button is pressed or the dialog is cancelled, it
 * resumes handleDownloadResult with the captured error code, autoStart flag and contents ID,
 * passing showDialog false so no second dialog is shown.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/* package */class MGDownloadManager$1 implements
        MGDialogManager.SingleBtnAlertDlgListenerForDLConnectionErrorDlg {
    final MGDownloadManager manager;
    final int errorCode;
    final boolean autoStart;
    final String contentsId;

    MGDownloadManager$1(MGDownloadManager manager, int errorCode, boolean autoStart, String contentsId) {
        this.manager = manager;
        this.errorCode = errorCode;
        this.autoStart = autoStart;
        this.contentsId = contentsId;
    }

    @Override
    public final void onClick() {
        manager.handleDownloadResult(errorCode, false, autoStart, contentsId);
    }

    @Override
    public final void onCancel() {
        onClick();
    }
}
