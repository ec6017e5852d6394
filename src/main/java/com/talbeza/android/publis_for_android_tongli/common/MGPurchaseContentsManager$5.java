/*
 * Cover-loading listener that finishes a retrieve run in two steps.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * Ends a cover retrieve run: the register and the task are dropped, so the next run starts anew.
 */
class MGPurchaseContentsManager$5 implements MGPurchaseContentsManager$coverLoadedListener
{
	final MGPurchaseContentsManager manager;

	MGPurchaseContentsManager$5(MGPurchaseContentsManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onFinish()
	{
		synchronized (manager.coverLock)
		{
			// Done under coverLock, the lock $6 takes to read the register, so the task never sees
			// it half cleared.
			MGPurchaseContentsManager.access$2600(manager);
		}
		// Runs after coverLock is released.
		MGPurchaseContentsManager.access$2700(manager);
	}
}
