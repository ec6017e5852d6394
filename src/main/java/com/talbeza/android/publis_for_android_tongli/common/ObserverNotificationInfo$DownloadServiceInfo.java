/*
 * Plain public-field holder; nothing in it fills, copies or clears the list.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents ids the download service is working on, as last reported.
 */
public class ObserverNotificationInfo$DownloadServiceInfo
{
    /**
     * Starts as an empty list rather than null, so a reader can iterate it at once.
     */
    public List<String> downloadingFiles = new ArrayList<String>();
}
