/*
 * Runnable that requests the contents list for one contentsId. $14$1 counts the given latch down
 * when the request answers, whatever its result.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.concurrent.CountDownLatch;

class MGPurchaseContentsManager$14 implements Runnable
{
	final MGPurchaseContentsManager manager;

	final String contentsId;
	final CountDownLatch latch;

	MGPurchaseContentsManager$14(
			final MGPurchaseContentsManager manager,
			final String contentsId, final CountDownLatch latch)
	{
		this.manager    = manager;
		this.contentsId = contentsId;
		this.latch      = latch;
	}

	@Override
	public void run()
	{
		manager.requestContentsListByCid(contentsId, new MGPurchaseContentsManager$14$1(this));
	}
}
