/*
 * Receives the outcome of the nonce request made for handler message 1. Result -5 is treated as an
 * authentication error, and the job goes to handleSessionTimeout to re-authenticate and retry; any
 * other result hands the nonce to the job.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$CreateNonceListener;

class BillingManager$2$1 implements MGTaskManager$CreateNonceListener {
	final BillingManager$2 handler;
	final IBillingGenerateNoncePostJob noncePostJob;
	
	BillingManager$2$1(final BillingManager$2 handler, final IBillingGenerateNoncePostJob noncePostJob) {
		super();
		this.handler = handler;
		this.noncePostJob = noncePostJob;
	}
	
	@Override
	public final void onNonceResult(final int result, final long nonce) {
		String logMsg = "(billing)IN OnCreateNonce() : " + Integer.toString(result);
		Log.debug();
		if (result == -5) {
			//認証エラーの場合は再認証を要求
			BillingManager.handleSessionTimeout(this.handler.manager, this.noncePostJob);
		}
		else {
			this.noncePostJob.onNonceGenerated(nonce);
		}
		Log.debug();
	}
}
