/*
 * Immutable record built per finished download and carried as msg.obj; DLHandler step 6 reads
 * contentsId, errorCode and autoStart from it.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * A download result waiting for its error dialog (DLHandler message 6).
 */
class MGDownloadManager$DlNotifyItem
{
    final String contentsId;
    final int errorCode;
    final boolean showDialog;
    final boolean autoStart;

    MGDownloadManager$DlNotifyItem(String contentsId, int errorCode, boolean showDialog, boolean autoStart) {
        this.contentsId = contentsId;
        this.errorCode = errorCode;
        this.showDialog = showDialog;
        this.autoStart = autoStart;
    }
}
