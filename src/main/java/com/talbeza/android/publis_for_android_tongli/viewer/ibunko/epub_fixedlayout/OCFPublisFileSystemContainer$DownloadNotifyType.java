/*
 * Events passed to the container's onDownloadNotify to advance or reset its download queue.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko.epub_fixedlayout;

public enum OCFPublisFileSystemContainer$DownloadNotifyType {
    FINISH_DOWNLOAD,
    DISCONNECT,
    CONNECTED,
    FAIL_CHANGE_REQUEST;
}
