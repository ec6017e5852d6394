/*
 * Runnable whose run() does nothing.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$UpdateContentsListExecutor$1
	implements Runnable
{
	@Override
	public void run() {}
}
