/*
 * Handles the cancel button: reports -1, meaning no stop point, to the dialog's listener and then
 * dismisses the dialog.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.view.View;

class BillingDebugSelectionDialog$2 implements View.OnClickListener {
	final BillingDebugSelectionDialog dialog;
	
	BillingDebugSelectionDialog$2(final BillingDebugSelectionDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(final View view) {
		this.dialog.listener.onSelectionFinished(-1);
		this.dialog.dismiss();
	}
}
