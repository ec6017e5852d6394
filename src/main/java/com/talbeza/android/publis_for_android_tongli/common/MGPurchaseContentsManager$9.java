/*
 * Runnable that requests one title's contents list entry by contents ID.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * Fetches one title's entry again (requestContentsUpdate), on the main thread.
 */
class MGPurchaseContentsManager$9 implements Runnable
{
	final MGPurchaseContentsManager manager;
	final String contentsId;

	MGPurchaseContentsManager$9(MGPurchaseContentsManager manager, String contentsId)
	{
		this.manager = manager;
		this.contentsId = contentsId;
	}

	@Override
	public void run()
	{
		// The cast picks the overload that takes a connection listener; null means no per-call
		// listener gets the result.
		manager.requestContentsListByCid(contentsId, (MGTaskManager$GetContentsListConnectionListener) null);
	}
}
