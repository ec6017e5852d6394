/*
 * Mutable record filled field by field by the sender; notifyType picks the event, and any field
 * that event does not use keeps its Java default of null, 0 or false.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * progress is the percentage while downloading, and the number of files done with
 * DOWNLOAD_FINISH_FILE. result is the error code (0 is success).
 */
public class ObserverNotificationInfo$DownloadingInfo
{
    public ObserverNotificationInfo$DownloadingInfo$NotifyType notifyType;
    public String contentsId;
    public int progress;
    public String fileName;
    public int result;
    public boolean allDownloadsFinished;
}
