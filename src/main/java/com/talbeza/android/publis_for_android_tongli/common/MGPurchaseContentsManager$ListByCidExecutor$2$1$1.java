/*
 * Maps the database update result from saving the fetched contents onto the final listener result.
 * RESULT_OK posts the original server code, bytes and message, and first hands a downloaded-list
 * refresh to runDownloadedList when refreshOnSave is set. RESULT_CANCEL posts -7 with "L04", and
 * every other result posts -1 with "L08".
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$ListByCidExecutor$2$1$1
	implements MGPurchaseContentsManager$DbUpdatedListener
{
	final MGPurchaseContentsManager$ListByCidExecutor$2$1 outer;
	
	@Override
	public final void onDbUpdated(MGContentsManager$UpdateDbResult result)
	{
		switch (result)
		{
			case RESULT_OK:
				if (this.outer.executor.executor.refreshOnSave)
				{
					this.outer.executor.executor.purchaseManager.runDownloadedList(new MGPurchaseContentsManager$ListByCidExecutor$2$1$1$1(this));
				}
				
				this.outer.executor.executor.postResult(this.outer.executor.listener, this.outer.resultCode, this.outer.responseBytes, this.outer.message);
				break;
				
			case RESULT_CANCEL:
				this.outer.executor.executor.postResult(this.outer.executor.listener, -7, this.outer.responseBytes, "L04");
				break;
				
			default:
				this.outer.executor.executor.postResult(this.outer.executor.listener, -1, this.outer.responseBytes, "L08");
				break;
		}
	}
	
	MGPurchaseContentsManager$ListByCidExecutor$2$1$1(MGPurchaseContentsManager$ListByCidExecutor$2$1 inner)
	{
		this.outer = inner;
	}
}
