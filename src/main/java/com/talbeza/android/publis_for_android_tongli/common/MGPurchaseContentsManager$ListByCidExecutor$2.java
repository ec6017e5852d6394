/*
 * Connection listener handed to fetchContentsList. It holds the executor, the caller's listener
 * and the full requested cid list, and it moves every result onto the executor's handler as a
 * $2$1, so filtering and saving run on the handler's thread.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.List;

class MGPurchaseContentsManager$ListByCidExecutor$2
	implements MGTaskManager$GetContentsListConnectionListener
{
	final MGPurchaseContentsManager$ListByCidExecutor executor;
	final MGTaskManager$GetContentsListConnectionListener listener;
	final List list;
	
	@Override
	public final void onContentsListResult(int resultcode, byte[] response, String message)
	{
		// The response bytes come before the result code here, to match the parameter order of the
		// $2$1 constructor.
		this.executor.handler.post(new MGPurchaseContentsManager$ListByCidExecutor$2$1(this, response, resultcode, message));
	}
	
	MGPurchaseContentsManager$ListByCidExecutor$2(MGPurchaseContentsManager$ListByCidExecutor executor, MGTaskManager$GetContentsListConnectionListener l, List list)
	{
		this.executor = executor;
		this.listener = l;
		this.list = list;
	}
}
