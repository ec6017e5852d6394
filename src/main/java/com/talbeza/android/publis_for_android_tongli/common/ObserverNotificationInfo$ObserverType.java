/*
 * Stored in ObserverNotificationInfo.type; the four constants pair, in order, with that class's
 * four info fields.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public enum ObserverNotificationInfo$ObserverType
{
    NETWORK_CONNECTION_OBSERVER, DOWNLOADING_OBSERVER, CONTENTS_STATUS_CHANGED_OBSERVER, CONTENTS_LIST_RECEIVED_OBSERVER
}
