/*
 * Result callback that counts the shared latch down for any resultCode. A thread waiting on the
 * latch therefore resumes after failures as well as successes.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$14$1 implements MGTaskManager$GetContentsListConnectionListener
{
	final MGPurchaseContentsManager$14 outer;

	MGPurchaseContentsManager$14$1(final MGPurchaseContentsManager$14 outer)
	{
		this.outer = outer;
	}
	
	@Override
	public final void onContentsListResult(
            final int resultCode,
			final byte[] body,
			final String responseAuthToken)
	{
		outer.latch.countDown();
	}
}
