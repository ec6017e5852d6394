/*
 * Runs on the executor's handler once the cid fetch returns, and decides what to do with the
 * response. It checks cancellation again, then works out once more which cids are still missing
 * from memory, because the in-memory list may have changed during the fetch. The response is saved
 * only when cids are still missing and the server returned 0. The save goes through access$1300 or
 * access$1400 depending on useContentsV2, and the nested DbUpdatedListener posts the final result.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.util.Log;

import java.util.List;

class MGPurchaseContentsManager$ListByCidExecutor$2$1
	implements Runnable
{
	final MGPurchaseContentsManager$ListByCidExecutor$2 executor;
	final byte[] responseBytes;
	final int resultCode;
	final String message;
	
	@Override
	public void run()
	{
		if (this.executor.executor.isCancelled())
		{
			this.executor.executor.postResult(this.executor.listener, -7, this.responseBytes, "L04");
		}
		else
		{
			List list = this.executor.executor.filterMissing(this.executor.list);
			
			// A null list means the memory lookup failed, and this is reported as -7 "L04" rather
			// than retried.
			if (list == null)
			{
				this.executor.executor.postResult(this.executor.listener, -7, this.responseBytes, "L04");
			}
			else if (list.isEmpty())
			{
				// Nothing is left to add, so success 0 with "000" is posted without reading the
				// response, even when the server reported an error code.
				Log.i("PUBLIS", "MGPurchaseContentsManager::requestContentsListByCid#OnGetContentsListConnection no need to add contents info to database because it has already been exist on Memory");
				this.executor.executor.postResult(this.executor.listener, 0, this.responseBytes, "000");
			}
			else if (this.resultCode != 0)
			{
				Log.e("PUBLIS", "MGPurchaseContentsManager::requestContentsListByCid#OnGetContentsListConnection receive error response : " + this.resultCode);
				this.executor.executor.postResult(this.executor.listener, this.resultCode, this.responseBytes, this.message);
			}
			else
			{
				MGPurchaseContentsManager$DbUpdatedListener lis = new MGPurchaseContentsManager$ListByCidExecutor$2$1$1(this);
				boolean res;
				
				if (this.executor.executor.useContentsV2)
				{
					res = MGPurchaseContentsManager.access$1300(this.executor.executor.purchaseManager, this.responseBytes, lis, this.executor.executor, ContentsV1Tool.currentVersion);
				}
				else
				{
					res = MGPurchaseContentsManager.access$1400(this.executor.executor.purchaseManager, this.responseBytes, lis, false, this.executor.executor, ContentsV1Tool.currentVersion);
				}
				
				// A false return from the save call is reported here as -7 "L04". On true, posting
				// the result is left to lis.
				if (!res)
				{
					this.executor.executor.postResult(this.executor.listener, -7, this.responseBytes, "L04");
				}
			}
		}
	}
	
	MGPurchaseContentsManager$ListByCidExecutor$2$1(MGPurchaseContentsManager$ListByCidExecutor$2 executor, byte[] bytes, int resultCode, String message)
	{
		this.executor = executor;
		this.responseBytes = bytes;
		this.resultCode = resultCode;
		this.message = message;
	}
}
