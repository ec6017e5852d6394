/*
 * Main-thread step that ends the list-update notification for $16$2: a no-update result is always
 * reported with code 3, and any other result with the original resultCode. For example, resultCode
 * 0 with no database or cache changes still reports 3, the same as a server answer of 3.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$16$2$2 implements Runnable
{
	final MGPurchaseContentsManager$16$2 outer;
	final MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result result;
	final int code;

	MGPurchaseContentsManager$16$2$2(
			final MGPurchaseContentsManager$16$2 outer,
			final MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result result,
			final int code)
	{
		this.outer  = outer;
		this.result = result;
		this.code   = code;
	}

	@Override
	public void run()
	{
		if (result == MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_OK_NOUPDATE)
		{
			outer.outer.manager.notifyContentsListUpdating(false, false, true, 3);
		}
		else
		{
			outer.outer.manager.notifyContentsListUpdating(false, false, true, code);
		}
	}
}
