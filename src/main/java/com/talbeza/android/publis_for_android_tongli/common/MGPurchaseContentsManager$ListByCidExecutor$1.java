/*
 * No-op Runnable passed to FutureTask by ListByCidExecutor, whose real work is in its overridden
 * run().
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$ListByCidExecutor$1
	implements Runnable
{
	@Override
	public void run() {}
}
