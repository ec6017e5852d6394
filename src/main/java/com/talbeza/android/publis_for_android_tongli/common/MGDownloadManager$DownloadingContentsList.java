/*
 * Fields are final and set only in the constructor, so each entry is a snapshot of the queue; a
 * later queue change needs new entries.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * One request in the download service's queue, as listed to clients and in the notification.
 */
class MGDownloadManager$DownloadingContentsList
{
    final String contentsId;
    final int position;
    final String contentsName;
    final int mode;

    MGDownloadManager$DownloadingContentsList(String contentsId, int position, String contentsName, int mode) {
        this.contentsId = contentsId;
        this.position = position;
        this.contentsName = contentsName;
        this.mode = mode;
    }
}
