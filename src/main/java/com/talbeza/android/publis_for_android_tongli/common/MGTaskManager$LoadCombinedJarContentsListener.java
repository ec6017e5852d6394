/*
 * Called with no arguments when combined jar loading finishes, whatever the outcome.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public abstract interface MGTaskManager$LoadCombinedJarContentsListener
{

	public abstract void onLoadComplete();
}
