/*
 * Sends the ids in batches of 200 through access$1000, each batch with its own $16$5$1 sharing one
 * latch and thread. With size 450 and count 3, the batches are [0,200), [200,400) and [400,450).
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class MGPurchaseContentsManager$16$5 implements Runnable
{
	int count;
	int size;
	MGPurchaseContentsManager$16 outer;

	CountDownLatch latch;
	Thread thread;

	boolean force;
	List<String> items;

	@Override
	public void run()
	{
		for (int i = 0; i < count; i++)
		{
			final List<String> lists = items.subList(i * 200, Math.min((i + 1) * 200, size));
			MGPurchaseContentsManager.access$1000(outer.manager, lists, new MGPurchaseContentsManager$16$5$1(this), force);
		}
	}
}
