/*
 * Declares no methods, so any class can implement it without adding code.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public abstract interface MGTaskManager$LoadSdJarContentsListener
{
}
