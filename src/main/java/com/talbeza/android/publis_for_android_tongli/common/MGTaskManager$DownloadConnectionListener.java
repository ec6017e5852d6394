/*
 * Receives the int result of a download: a parsed code, -4 with no response, or -7 on cancel.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public abstract interface MGTaskManager$DownloadConnectionListener
{

	public abstract void onDownloadResult(int result);
}
