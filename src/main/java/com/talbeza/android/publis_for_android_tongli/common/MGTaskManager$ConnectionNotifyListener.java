/*
 * Callback taking a notify id, result code, status text and raw sub-content list, and returning a
 * boolean.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.List;

public abstract interface MGTaskManager$ConnectionNotifyListener {

    public abstract boolean onConnectionNotify(int notifyId, int resultCode, String status, List subContents);
}
