/*
 * Mutable public-field record; fields the current notifyType does not use keep their Java defaults
 * of false, 0 or null unless a sender sets them.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * updateResult, resultCode and message come with UPDATE_CONTENTS_RESULT; authError, resultCode
 * and message with AUTH_RESULT.
 */
public class ObserverNotificationInfo$NetworkConnectionInfo
{
    public ObserverNotificationInfo$NetworkConnectionInfo$NotifyType notifyType;
    public boolean updateResult;
    public boolean authError;
    public int resultCode;
    public String message;
}
