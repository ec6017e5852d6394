/*
 * Receives the outcome of the receipt verification made for handler message 2. Result -5 is
 * treated as an authentication error and sends the job to handleSessionTimeout for a retry; any
 * other result passes the returned list to the job.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$VerifyReceiptListener;

import java.util.ArrayList;

class BillingManager$2$2 implements MGTaskManager$VerifyReceiptListener {
	final BillingManager$2 handler;
	final IBillingPurchaseStateChangedJob job;
	
	BillingManager$2$2(final BillingManager$2 handler, final IBillingPurchaseStateChangedJob job) {
		super();
		this.handler = handler;
		this.job = job;
	}
	
	@Override
	public final void onReceiptVerified(final int result, final ArrayList list) {
		String logMsg = "(billing)IN onVerifyReceipt() : " + Integer.toString(result);
		Log.debug();
		if (result == -5) {
			//認証エラーの場合は再認証を要求
			BillingManager.handleSessionTimeout(this.handler.manager, this.job);
		}
		else {
			this.job.onNotificationsReplied(list);
		}
		Log.debug();
	}
}
