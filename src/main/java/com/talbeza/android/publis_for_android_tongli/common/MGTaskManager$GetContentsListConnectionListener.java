/*
 * Callback for a contents list result: an int code, raw bytes and XML text.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public abstract interface MGTaskManager$GetContentsListConnectionListener
{

	public abstract void onContentsListResult(int result, byte[] arrayOfByte, String xmlData);
}
