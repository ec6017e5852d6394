/*
 * Logs the index chosen in the stop-point dialog and stores it in selectedIndex of the linked
 * BillingDebug, where -1 means no stop point.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

class BillingDebug$1 implements BillingDebugSelectionDialog$OnSelectionFinished {
	BillingDebug billingDebug;
	
	@Override
	public final void onSelectionFinished(final int selectedIndex) {
		android.util.Log.i("PUBLIS", "BillingDebug.onSelectionFinished() :" + Integer.toString(selectedIndex));
		this.billingDebug.selectedIndex = selectedIndex;
	}
}
