/*
 * Contents-list operation that adds to missing every requested cid that needs a fetch. With
 * forceUpdate set, that is all cids; otherwise it is only those with no in-memory online item. It
 * ignores the list it is handed and always returns 0, so filterMissing gets null only if
 * runContentsListWrite itself returns a non-zero code.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Iterator;
import java.util.List;

class MGPurchaseContentsManager$ListByCidExecutor$3
	implements MGContentsManager$ContentsListOperationRunner
{
	final MGPurchaseContentsManager$ListByCidExecutor executor;
	final List cids;
	final List missing;
	
	@Override
	public final int run(List contents_lis)
	{
		Iterator iter = this.cids.iterator();
		
		while (iter.hasNext())
		{
			String cid = (String) iter.next();
			
			// With forceUpdate, cids [a, b] both go into missing even when both are already in
			// memory.
			if (this.executor.forceUpdate)
			{
				this.missing.add(cid);
			}
			else
			{
				MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(cid);
				
				if (item == null)
				{
					this.missing.add(cid);
				}
			}
		}
		
		return 0;
	}
	
	MGPurchaseContentsManager$ListByCidExecutor$3(MGPurchaseContentsManager$ListByCidExecutor executor, List cids, List missing_cids)
	{
		this.executor = executor;
		this.cids = cids;
		this.missing = missing_cids;
	}
}
