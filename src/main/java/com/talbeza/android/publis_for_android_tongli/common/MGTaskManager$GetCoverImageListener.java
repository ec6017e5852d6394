/*
 * Receives a cover id and the loader's raw result code, or null when there was no response.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public abstract interface MGTaskManager$GetCoverImageListener
{

	public abstract void onCoverImageResult(String coverId, String tmpFileName);
}
