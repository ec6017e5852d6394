/*
 * Shows a dialog with the given message and a single button labelled with R.string.retry. Both the
 * button and cancellation are wired to $12$1, so the captured request goes on either way.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import com.talbeza.android.publis_for_android_tongli.R;

class MGPurchaseContentsManager$12 implements Runnable
{
	final MGPurchaseContentsManager manager;

	final int index;
	final MGOnlineContentsListItem item;
	final MGTaskManager$ConnectionNotifyListener listener;
	final String message;

	MGPurchaseContentsManager$12(
			final MGPurchaseContentsManager manager,
			final int index, final MGOnlineContentsListItem item,
			final MGTaskManager$ConnectionNotifyListener listener,
			final String message)
	{
		this.manager  = manager;
		this.index    = index;
		this.item     = item;
		this.listener = listener;
		this.message  = message;
	}

	@Override
	public void run() {
		MGDialogManager.SingleBtnAlertDlgListenerWithCancel cancel = new MGPurchaseContentsManager$12$1(this);
		// A null return means no dialog is shown, so onCancel is called at once. Otherwise the
		// request would wait on a button press that cannot happen.
		if (MGDialogManager.showSingleButtonDialogWithCancel(manager.context, message, manager.context.getString(R.string.retry), true, cancel) == null)
		{
			cancel.onCancel();
		}
	}
}
