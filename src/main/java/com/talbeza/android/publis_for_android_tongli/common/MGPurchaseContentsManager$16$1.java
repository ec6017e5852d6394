/*
 * Posted runnable that calls notifyContentsListUpdating(true, true, false, 0) on the manager of
 * its $16 owner, passing the flags and code as written.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$16$1 implements Runnable
{
	final MGPurchaseContentsManager$16 outer;

	MGPurchaseContentsManager$16$1(final MGPurchaseContentsManager$16 outer)
	{
		this.outer = outer;
	}

	@Override
	public void run()
	{
		outer.manager.notifyContentsListUpdating(true, true, false, 0);
	}
}
