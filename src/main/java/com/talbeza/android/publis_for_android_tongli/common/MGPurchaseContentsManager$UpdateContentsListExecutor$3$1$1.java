/*
 * Runs on a minimum-priority worker thread after a user-dependent contents-list sync ends. On
 * RESULT_OK, or on RESULT_OK_NOUPDATE when the executor saw a database update, it refreshes the
 * contents list, saves the last update time, stores every collected ETag, commits the list and
 * notifies listeners. On RESULT_OK_NOUPDATE without an update, it posts $3$1$1$1 instead. It then
 * finishes the executor and reports a result code through access$000. It starts cover retrieval
 * only if the refresh returned non-zero.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import com.talbeza.android.publis_for_android_tongli.sync.SyncNotifyData;

import java.util.Iterator;

class MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1
	implements Runnable
{
	final MGPurchaseContentsManager$UpdateContentsListExecutor$3$1 owner;
	final SyncNotifyData data;
	
	@Override
	public void run()
	{
		// This stays -1 when the sync failed and carried no response.
		int resultcode = -1;
		boolean isUpdate;
		
		switch (this.data.result)
		{
			case RESULT_OK:
			case RESULT_OK_NOUPDATE:
				if (this.owner.outer.executor.dbUpdated || this.data.result == SyncNotifyData.Result.RESULT_OK)
				{
					isUpdate = this.owner.outer.executor.purchaseManager.refreshContentsList(false, true) != 0;
					this.owner.outer.executor.databaseManager.saveListLastUpdate();
					Iterator iter = this.owner.outer.executor.updatedIds.keySet().iterator();
					
					while (iter.hasNext())
					{
						String etag_key = (String) iter.next();
						MGConnectionManager.storeEtag(etag_key, (String) this.owner.outer.executor.updatedIds.get(etag_key));
					}
					
					this.owner.outer.executor.purchaseManager.commitContentsList();
					this.owner.outer.executor.purchaseManager.notifyListUpdated();
				}
				else
				{
					isUpdate = false;
					this.owner.outer.executor.handler.post(new MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1$1(this));
				}
				
				break;
				
			default:
				isUpdate = false;
		}
		
		// Both OK results map to 0, including the no-update case, which also reports code 3
		// through $3$1$1$1.
		switch (this.data.result)
		{
			case RESULT_OK:
			case RESULT_OK_NOUPDATE:
				resultcode = 0;
				break;
				
			default:
				if (this.data.response != null)
				{
					resultcode = MGConnectionManager.parseResultCode(this.data.response.resultCode);
				}
		}
		
		this.owner.outer.executor.finish();
		MGPurchaseContentsManager$UpdateContentsListExecutor$3.access$000(this.owner.outer, resultcode, this.owner.outer.response);
		
		if (isUpdate)
		{
			this.owner.outer.executor.purchaseManager.startCoverRetrieve();
		}
	}
	
	MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1(MGPurchaseContentsManager$UpdateContentsListExecutor$3$1 param1, SyncNotifyData data)
	{
		this.owner = param1;
		this.data = data;
	}
}
