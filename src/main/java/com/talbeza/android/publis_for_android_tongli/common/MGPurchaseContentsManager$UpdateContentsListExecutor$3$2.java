/*
 * Contents-list operation that, under the executor's lock, refreshes and commits the contents list
 * and calls notifyUpdateFinished. It skips this when the request is split and access$900 accepts
 * the response URL, or when the purchase manager's listUpdateFlag is set. It always returns 0.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.List;

class MGPurchaseContentsManager$UpdateContentsListExecutor$3$2
	implements MGContentsManager$ContentsListOperationRunner
{
	final MGPurchaseContentsManager$UpdateContentsListExecutor$3 outer;
	
	@Override
	public final int run(List contentsList)
	{
		synchronized (this.outer.executor.lock)
		{
			if (!this.outer.executor.splitRequest || !MGPurchaseContentsManager$UpdateContentsListExecutor.access$900(this.outer.response.url))
			{
				if (!this.outer.executor.purchaseManager.listUpdateFlag)
				{
					this.outer.executor.purchaseManager.refreshContentsList(false, false);
					this.outer.executor.purchaseManager.commitContentsList();
					MGPurchaseContentsManager.notifyUpdateFinished();
				}
			}
		}
		
		return 0;
	}
	
	MGPurchaseContentsManager$UpdateContentsListExecutor$3$2(MGPurchaseContentsManager$UpdateContentsListExecutor$3 outer)
	{
		this.outer = outer;
	}
}
