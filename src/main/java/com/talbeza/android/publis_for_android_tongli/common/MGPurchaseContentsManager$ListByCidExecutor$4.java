/*
 * Delivers one final result on the executor's handler. It calls the caller's listener if there is
 * one, then passes the executor to access$800 on the purchase manager, and last releases the
 * latch. Releasing the latch lets ListByCidExecutor.run return from its await.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$ListByCidExecutor$4
	implements Runnable
{
	final MGPurchaseContentsManager$ListByCidExecutor executor;
	final MGTaskManager$GetContentsListConnectionListener listener;
	final int resultCode;
	final byte[] responseBytes;
	final String message;
	
	@Override
	public void run()
	{
		if (this.listener != null)
		{
			this.listener.onContentsListResult(this.resultCode, this.responseBytes, this.message);
		}
		
		MGPurchaseContentsManager.access$800(this.executor.purchaseManager, this.executor);
		// countDown comes last, so run() cannot return before the listener and access$800 have
		// run.
		this.executor.latch.countDown();
	}
	
	MGPurchaseContentsManager$ListByCidExecutor$4(MGPurchaseContentsManager$ListByCidExecutor executor, MGTaskManager$GetContentsListConnectionListener l, int resultcode, byte[] response, String message)
	{
		this.executor = executor;
		this.listener = l;
		this.resultCode = resultcode;
		this.responseBytes = response;
		this.message = message;
	}
}
