/*
 * Completes a queued job with a failure value after re-authentication fails: a nonce job gets
 * onNonceGenerated(-1L) and a purchase-state job gets onNotificationsReplied(null).
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.os.Message;

class BillingManager$1$1 implements Runnable {
	final BillingManager$1 listener;
	final Message message;
	
	BillingManager$1$1(final BillingManager$1 listener, final Message message) {
		super();
		this.listener = listener;
		this.message = message;
	}
	
	@Override
	public void run() {
		// message.obj holds the job that handleSessionTimeout placed in the message.
		if (this.message.obj instanceof IBillingGenerateNoncePostJob) {
			((IBillingGenerateNoncePostJob)this.message.obj).onNonceGenerated(-1L);
		}
		else if (this.message.obj instanceof IBillingPurchaseStateChangedJob) {
			((IBillingPurchaseStateChangedJob)this.message.obj).onNotificationsReplied(null);
		}
		else {
			new RuntimeException("BillingManager.handleSessionTimeout(): Unknown interface object");
		}
	}
}
