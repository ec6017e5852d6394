/*
 * Runnable that requests the contents list for a whole list of items in one call. It releases the
 * given latch through $15$1 once any result comes back.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class MGPurchaseContentsManager$15 implements Runnable
{
	final MGPurchaseContentsManager manager;

	final List items;
	final CountDownLatch latch;

	MGPurchaseContentsManager$15(
			final MGPurchaseContentsManager manager,
			final List items,
			final CountDownLatch latch)
	{
		this.manager = manager;
		this.items   = items;
		this.latch   = latch;
	}

	@Override
	public void run()
	{
		manager.requestContentsListByCid(items, new MGPurchaseContentsManager$15$1(this));
	}
}
