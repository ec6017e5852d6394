/*
 * Callback with no arguments, invoked when the deletion of downloaded contents completes.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public interface MGPurchaseContentsManager$DeleteDownloadContentsListener
{
	void onDeleteComplete();
}
