/*
 * Button faces that ContentsListStatus computes for an entry's main and look-inside buttons.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public enum ContentsListStatus$ButtonStatus
{
    NONE, NORMAL, DOWNLOAD, DOWNLAODING, WAITING, READ, ALREADY_PURCHASED
}
