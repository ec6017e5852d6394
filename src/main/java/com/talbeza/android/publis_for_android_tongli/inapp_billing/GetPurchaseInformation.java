/*
 * Asks the market service for the purchase information of the given notification ids, using a
 * nonce that PurchaseInformationNonceJob obtained. execute registers the request id returned by
 * sendRequest, and the RESPONSE_CODE reply reaches onResponse.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.os.Bundle;
import android.os.RemoteException;

import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingConsts.ResponseCode;

/* package */class GetPurchaseInformation extends BillingRequest {
    final BillingService service;
    final String[] notificationIds;
    long nonce;

    public GetPurchaseInformation(BillingService service, int startId,
            String[] notificationIds, long nonce) {
        super(service, startId);
        this.service = service;
        this.notificationIds = notificationIds;
        this.nonce = nonce;
    }

    @Override
    protected final void onResponse(ResponseCode responseCode) {
        // A non-OK result is sent with no object: RESULT_ITEM_UNAVAILABLE becomes 106,
        // RESULT_BILLING_UNAVAILABLE becomes 110, and the other listed codes become 104.
        if (responseCode != ResponseCode.RESULT_OK) {

            int errorCode = this.mapResponseCode(responseCode,
                    104);
            this.service.respond(errorCode, null, this.startId);
        } else {

            // On RESULT_OK nothing is reported; only the start id is released.
            this.service.removeStartId(this.startId);
        }
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        long requestId = -1;
        Log.trace();

        // マーケットから希望するトランザクション通知を送信を要求

        // このパッケージの座標から作る
        Bundle request = this
                .createBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);
        request.putStringArray(
                "NOTIFY_IDS",
                this.notificationIds);

        // Responseを取得する
        Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
        // A missing REQUEST_ID reads as -1, so execute fails and onFailure runs.
        requestId = response
                .getLong("REQUEST_ID", -1);

        Log.trace();
        return requestId;
    }

    @Override
    protected final void initResponseCodes() {
        responseCodes.put(ResponseCode.RESULT_BILLING_UNAVAILABLE,
                110);

        responseCodes.put(ResponseCode.RESULT_DEVELOPER_ERROR,
                104);
        responseCodes.put(ResponseCode.RESULT_ITEM_UNAVAILABLE,
                106);
        responseCodes.put(ResponseCode.RESULT_SERVICE_UNAVAILABLE,
                104);
        responseCodes.put(ResponseCode.RESULT_ERROR,
                104);
        responseCodes.put(ResponseCode.RESULT_USER_CANCELED,
                104);
    }
}
