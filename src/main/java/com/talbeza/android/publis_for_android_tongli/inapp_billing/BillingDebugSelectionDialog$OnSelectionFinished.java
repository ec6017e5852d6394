/*
 * Callback that receives the chosen stop-point index, or -1.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

interface BillingDebugSelectionDialog$OnSelectionFinished {
	public void onSelectionFinished(int selectedIndex);
}
