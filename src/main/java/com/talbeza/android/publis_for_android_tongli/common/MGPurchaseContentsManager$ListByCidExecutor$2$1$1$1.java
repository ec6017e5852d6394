/*
 * After a successful save with refreshOnSave set, walks the full requested cid list and refreshes
 * each cid that now has an in-memory online item. Cids with no item are skipped. It runs as a
 * DownloadedListOperationRunner through runDownloadedList and always returns 0.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Iterator;

class MGPurchaseContentsManager$ListByCidExecutor$2$1$1$1
	implements MGContentsManager$DownloadedListOperationRunner
{
	final MGPurchaseContentsManager$ListByCidExecutor$2$1$1 owner;
	
	@Override
	public final int run()
	{
		Iterator iter = this.owner.outer.executor.list.iterator();
		
		while (iter.hasNext())
		{
			String cid = (String) iter.next();
			MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(cid);
			
			if (item != null)
			{
				this.owner.outer.executor.executor.purchaseManager.refreshOnlineContentsList(item, false, true);
			}
		}
		
		return 0;
	}
	
	MGPurchaseContentsManager$ListByCidExecutor$2$1$1$1(MGPurchaseContentsManager$ListByCidExecutor$2$1$1 inner)
	{
		this.owner = inner;
	}
}
