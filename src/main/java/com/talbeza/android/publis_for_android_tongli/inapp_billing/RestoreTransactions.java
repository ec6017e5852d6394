/*
 * Asks the market service to restore all purchase transactions, using a nonce from
 * RestoreNonceJob. It is not tied to a service start, so its start id is -1. execute registers the
 * returned request id, and the RESPONSE_CODE reply reaches onResponse.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.os.Bundle;
import android.os.RemoteException;

import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingConsts.ResponseCode;

/* package */class RestoreTransactions extends BillingRequest {
    final BillingService service;
    private final long nonce;

    public RestoreTransactions(BillingService service, long nonce) {
        super(service, -1);
        this.nonce = nonce;
        this.service = service;
    }

    @Override
    protected final void onResponse(ResponseCode responseCode) {
        // A non-OK result is mapped: RESULT_ITEM_UNAVAILABLE becomes 106, and each other listed
        // code becomes 107.
        if (responseCode != ResponseCode.RESULT_OK) {
            int errorCode = this.mapResponseCode(responseCode,
                    104);
            this.service.respond(errorCode, null, this.startId);
        } else {
            // startId is -1, so removeStartId returns at once and nothing is reported on success.
            this.service.removeStartId(this.startId);
        }

    }

    @Override
    protected final long sendRequest() throws RemoteException {
        long requestId = -1;
        Log.trace();

        // Restore_Transactionを送って全ての購入トランザクションの再設定を行う

        // このパッケージの座標から作る
        Bundle request = this
                .createBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE",
                this.nonce);

        // Responseを取得する
        Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
        // A missing REQUEST_ID reads as -1, so execute fails and onFailure sends the mapped error.
        requestId = response.getLong(
                "REQUEST_ID", -1);

        Log.trace();
        return requestId;
    }

    @Override
    protected final void initResponseCodes() {

        responseCodes.put(ResponseCode.RESULT_BILLING_UNAVAILABLE,
                107);
        responseCodes.put(ResponseCode.RESULT_DEVELOPER_ERROR,
                107);
        responseCodes.put(ResponseCode.RESULT_SERVICE_UNAVAILABLE,
                107);
        responseCodes.put(ResponseCode.RESULT_ERROR,
                107);
        responseCodes.put(ResponseCode.RESULT_USER_CANCELED,
                107);

        responseCodes.put(ResponseCode.RESULT_ITEM_UNAVAILABLE,
                106);
    }
}
