/*
 * What a tap on a contents entry starts, as getDoActionType maps it from the status.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public enum ContentsListStatus$DoActionType
{
    SELECT_CONTENTS, START_VIEWER, START_VIEWER_STREAMING
}
