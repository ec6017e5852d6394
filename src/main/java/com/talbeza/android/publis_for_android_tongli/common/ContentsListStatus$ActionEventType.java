/*
 * Events fed to ContentsListStatus.onActionEvent: three download-service notices and two button
 * taps.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public enum ContentsListStatus$ActionEventType
{
    RECEIVE_DOWNLOAD_NOTIFICATION, RECEIVE_DOWNLOADED, RECEIVE_DOWNLOAD_ERROR, PUSH_PRICE_BUTTON, PUSH_LOOK_INSIDE_BUTTON
}
