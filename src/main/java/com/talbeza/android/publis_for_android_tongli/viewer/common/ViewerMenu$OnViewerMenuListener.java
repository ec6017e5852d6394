/*
 * Empty callback interface for the viewer menu; it declares no methods.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

public interface ViewerMenu$OnViewerMenuListener
{
}
