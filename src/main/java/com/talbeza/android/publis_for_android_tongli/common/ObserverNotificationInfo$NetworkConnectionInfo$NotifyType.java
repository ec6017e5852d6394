/*
 * Kind of event stored in ObserverNotificationInfo$NetworkConnectionInfo.notifyType.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public enum ObserverNotificationInfo$NetworkConnectionInfo$NotifyType
{
    AUTH_RESULT, UPDATE_CONTENTS_RESULT, NETWORK_CONNECTED, NETWORK_DISCONNECTED
}
