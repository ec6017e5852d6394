/*
 * Posted to the executor's handler when a sync ended with RESULT_OK_NOUPDATE and the executor saw
 * no database update. It sets the response's resultCode to "200" and reports code 3 through
 * access$300, with error notification off.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1$1
	implements Runnable
{
	final MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1 parent;
	
	@Override
	public void run()
	{
		this.parent.owner.outer.response.resultCode = "200";
		MGPurchaseContentsManager$UpdateContentsListExecutor.access$300(this.parent.owner.outer.executor, 3, this.parent.owner.outer.response, false);
	}
	
	MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1$1(MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1 param1)
	{
		this.parent = param1;
	}
}
