/*
 * Dialog listener that finishes the owning activity whether the user presses the single button or
 * cancels the dialog, so either choice leaves the screen.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

class AccountAuthActivity$1 implements MGDialogManager.SingleBtnAlertDlgListenerWithCancel {
	AccountAuthActivity$1(AccountAuthActivity activity) {
		this.activity = activity;
	}

	final AccountAuthActivity activity;

	@Override
	public final void onClick() {
		activity.finish();
	}

	@Override
	public final void onCancel() {
		activity.finish();
	}
}
