/*
 * Tells which of four download events an ObserverNotificationInfo$DownloadingInfo reports, through
 * its notifyType field.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public enum ObserverNotificationInfo$DownloadingInfo$NotifyType
{
    DOWNLOADINGINFO_DOWNLOADED, DOWNLOADINGINFO_DOWNLOADING, DOWNLOADINGINFO_DOWNLOAD_START_FILE, DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE
}
