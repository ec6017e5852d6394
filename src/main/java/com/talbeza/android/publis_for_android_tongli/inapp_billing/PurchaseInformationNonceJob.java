/*
 * Holds a start id and notification ids until a nonce arrives, then runs GetPurchaseInformation
 * with them. A nonce of -1 instead reports code 103 and releases the start id.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

/* package */class PurchaseInformationNonceJob implements
        IBillingGenerateNoncePostJob {
    final BillingService service;
    final int startId;
    final String[] notificationIds;

    PurchaseInformationNonceJob(BillingService service, int startId,
            String[] notificationIds) {
        this.service = service;
        this.startId = startId;
        this.notificationIds = notificationIds;
    }

    @Override
    public final void onNonceGenerated(long nonce) {
        String message = "(billing)IN replyGetPurchaseInformation: " + nonce;
        Log.trace();

        if (nonce == -1) {
            // エラーを返す。
            this.service.respond(103, null,
                    this.startId);
        } else {
            GetPurchaseInformation gpi = new GetPurchaseInformation(
                    this.service, this.startId, this.notificationIds, nonce);
            // The result is not checked here; a failed send is reported through
            // GetPurchaseInformation's onFailure.
            gpi.execute();
        }

        message = "(billing)OUT replyGetPurchaseInformation: " + nonce;
        Log.trace();
    }
}
