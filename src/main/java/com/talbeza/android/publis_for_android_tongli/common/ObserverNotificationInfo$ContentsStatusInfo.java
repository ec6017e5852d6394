/*
 * Mutable pair naming a contents item and its new status; both fields start null until a sender
 * fills them.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public class ObserverNotificationInfo$ContentsStatusInfo
{
    public String contentsId;
    public ContentsListStatus$ContentsStatus status;
}
