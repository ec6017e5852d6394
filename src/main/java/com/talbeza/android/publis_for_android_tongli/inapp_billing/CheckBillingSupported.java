/*
 * Asks the market service whether billing is supported and stores the answer in
 * BillingService.billingSupported, unbinding when it is not. onServiceConnected calls sendRequest
 * directly rather than through execute. It always returns -1, so it is never registered for a
 * response.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.os.Bundle;
import android.os.RemoteException;

import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingConsts.ResponseCode;

/* package */class CheckBillingSupported extends BillingRequest {
    final BillingService service;

    public CheckBillingSupported(BillingService service) {
        super(service, -1);
        this.service = service;
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        long requestId = -1;
        Log.trace();

        Bundle request = this
                .createBundle("CHECK_BILLING_SUPPORTED");

        // Responseを取得する
        Bundle response = BillingService.marketBillingService.sendBillingRequest(request);

        BillingService.billingSupported = (response.getInt("RESPONSE_CODE") == ResponseCode.RESULT_OK
                .ordinal());

        String billingSupport = (BillingService.billingSupported == false) ? "false"
                : "true";
        String message = "(billing)mBillingSupported :" + billingSupport;

        Log.trace();
        Log.trace();

        // サポートされていなければ接続を外す
        if (!BillingService.billingSupported) {
            // Unbinding clears the interface, so isReady stays false.
            this.service.unbindMarketService();
        }

        return requestId;
    }
}
