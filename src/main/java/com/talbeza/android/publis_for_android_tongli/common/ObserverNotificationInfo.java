/*
 * Tagged holder: a receiver switches on type and reads only the matching field, for example
 * CONTENTS_STATUS_CHANGED_OBSERVER with contentsStatusInfo, while the other fields stay null
 * unless a sender fills them.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * What a manager hands to its observers: the type tells which one of the info fields is set.
 */
public class ObserverNotificationInfo
{
    public ObserverNotificationInfo$ObserverType type;
    public ObserverNotificationInfo$NetworkConnectionInfo networkConnectionInfo;
    public ObserverNotificationInfo$DownloadingInfo downloadingInfo;
    public ObserverNotificationInfo$ContentsStatusInfo contentsStatusInfo;
    public ObserverNotificationInfo$ContentsListReceivedInfo contentsListInfo;
}
