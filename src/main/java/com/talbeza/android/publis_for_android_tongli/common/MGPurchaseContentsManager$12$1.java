/*
 * Dialog callback for $12 that runs access$200 with the index, item and listener that $12
 * captured.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$12$1 implements MGDialogManager.SingleBtnAlertDlgListenerWithCancel
{
	final MGPurchaseContentsManager$12 outer;

	MGPurchaseContentsManager$12$1(final MGPurchaseContentsManager$12 outer)
	{
		this.outer = outer;
	}

	@Override
	public final void onClick() {
		MGPurchaseContentsManager.access$200(outer.index, outer.item, outer.listener);
	}

	@Override
	public final void onCancel()
	{
		// Dismissing the dialog takes the same path as pressing its button.
		onClick();
	}
}
