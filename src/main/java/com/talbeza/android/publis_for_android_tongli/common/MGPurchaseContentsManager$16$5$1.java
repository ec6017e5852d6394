/*
 * Batch callback for $16$5: a non-zero resultCode interrupts outer.thread at once, while success
 * counts the shared latch down by one.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$16$5$1 implements MGTaskManager$GetContentsListConnectionListener
{
	final MGPurchaseContentsManager$16$5 outer;

	MGPurchaseContentsManager$16$5$1(final MGPurchaseContentsManager$16$5 outer)
	{
		this.outer   = outer;
	}
	
	@Override
	public final void onContentsListResult(
            final int resultCode,
			final byte[] body,
			final String responseAuthToken)
	{
		if (resultCode != 0)
		{
			outer.thread.interrupt();
		}
		else
		{
			outer.latch.countDown();
		}
	}
}
