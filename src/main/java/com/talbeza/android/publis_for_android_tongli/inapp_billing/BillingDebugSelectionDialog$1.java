/*
 * Handles the OK button: reports the checked radio button's id, which equals that label's
 * position, to the listener, then dismisses the dialog.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.view.View;

class BillingDebugSelectionDialog$1 implements View.OnClickListener {
	final BillingDebugSelectionDialog dialog;
	
	BillingDebugSelectionDialog$1(final BillingDebugSelectionDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(final View view) {
		this.dialog.listener.onSelectionFinished(this.dialog.radioGroup.getCheckedRadioButtonId());
		this.dialog.dismiss();
	}
}
