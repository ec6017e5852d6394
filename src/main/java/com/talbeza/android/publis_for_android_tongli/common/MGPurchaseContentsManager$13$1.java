/*
 * Runnable posted by $13 that calls the listener's onDeleteComplete on the main-thread handler's
 * thread.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$13$1 implements Runnable
{
	final MGPurchaseContentsManager$13 outer;

	MGPurchaseContentsManager$13$1(final MGPurchaseContentsManager$13 outer)
	{
		this.outer = outer;
	}

	@Override
	public void run()
	{
		outer.listener.onDeleteComplete();
	}
}
