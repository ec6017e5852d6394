/*
 * Waits for a nonce and then runs RestoreTransactions with it. A nonce of -1 instead reports code
 * 107 with no start id to release.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

/* package */class RestoreNonceJob implements IBillingGenerateNoncePostJob {
    final BillingService service;

    RestoreNonceJob(BillingService service) {
        this.service = service;
    }

    @Override
    public final void onNonceGenerated(long nonce) {

        String message = "(billing)IN postGenerateNonce(ResoreTransactions): "
                + nonce;
        Log.trace();

        if (nonce == -1) {
            // エラーを返す。
            this.service.respond(107, null, -1);
        } else {
            RestoreTransactions rt = new RestoreTransactions(this.service,
                    nonce);
            // Failures of execute are reported by RestoreTransactions' own onFailure.
            rt.execute();
        }

        message = "(billing)OUT postGenerateNonce(ResoreTransactions): "
                + nonce;
        Log.trace();

    }

}
