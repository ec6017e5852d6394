/*
 * Receives the raw string result code of an auth task, or null when no response came back.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public abstract interface MGTaskManager$AuthConnectionListener {

    public abstract void onAuthResult(String resultCode);
}
