/*
 * Receives the int result of jar extraction: -51 on an IO error, or -52 when cancelled.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public abstract interface MGTaskManager$LoadJarContentsListener
{

	public abstract void onLoadResult(int result);
}
