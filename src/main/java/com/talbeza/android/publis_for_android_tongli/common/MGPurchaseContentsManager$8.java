/*
 * Preview listener that releases a CountDownLatch held by a waiting caller.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import com.talbeza.android.publis_for_android_tongli.store.PreviewRenderer$PreviewAllLoadedListener;

import java.util.concurrent.CountDownLatch;

/**
 * Releases the waiting caller of access$1700 once the previews are loaded.
 */
class MGPurchaseContentsManager$8 implements PreviewRenderer$PreviewAllLoadedListener
{
	final MGPurchaseContentsManager manager;
	final CountDownLatch latch;

	MGPurchaseContentsManager$8(MGPurchaseContentsManager manager, CountDownLatch latch)
	{
		this.manager = manager;
		this.latch = latch;
	}

	@Override
	public final void onAllPreviewsLoaded()
	{
		// A CountDownLatch ignores countDown once it is at zero, so extra callbacks do no harm.
		latch.countDown();
	}
}
