/*
 * Starts the purchase of one item. sendRequest sends REQUEST_PURCHASE with the item's pid and
 * posts the returned PURCHASE_INTENT to the app as message 3. REQUEST_ID is read only when that
 * intent is present, so a missing intent makes execute fail and onFailure run. The RESPONSE_CODE
 * reply, a failure and a call made while not connected all go to respond with the contents id.
 * startId is -1, so no response ever releases a service start id.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingConsts.ResponseCode;

/* package */class RequestPurchase extends BillingRequest {
    /**
     * developerPayload is always null, so DEVELOPER_PAYLOAD is never sent. Results carry
     * the contents id so the app can match them to this purchase.
     */
    public final String developerPayload;
    /**
     * pid is sent as ITEM_ID, and contentsId goes with each respond call.
     */
    public final BillingRequestId billingRequestId;

    final BillingService service;

    public RequestPurchase(BillingService service,
            BillingRequestId billingRequestId) {
        super(service, -1);
        this.service = service;
        this.billingRequestId = billingRequestId;
        this.developerPayload = null;
    }

    @Override
    protected final void onResponse(ResponseCode responseCode) {
        Log.trace();
        int status;
        // RESULT_OK gives 0; other codes are mapped, for example RESULT_USER_CANCELED to 5 and
        // RESULT_ITEM_UNAVAILABLE to 106.
        if (responseCode != ResponseCode.RESULT_OK) {
            status = this.mapResponseCode(responseCode,
                    105);
            this.service.respond(status, this.billingRequestId.contentsId,
                    this.startId);
        } else {
            status = 0;
            this.service.respond(status, this.billingRequestId.contentsId,
                    this.startId);
        }
        Log.trace();
    }

    @Override
    public final void sendResult(ResponseCode response) {
        // Same as the base method, but the mapped code is sent with the contents id.
        if (this.responseCodes.size() > 0) {
            Integer mappedResponseInt = (Integer) this.responseCodes
                    .get(response);
            int mappedResponse = mappedResponseInt.intValue();

            this.service.respond(mappedResponse, this.billingRequestId.contentsId,
                    this.startId);
        }
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        long requestId = -1;
        Log.trace();

        // 購買に移るリクエストを送信する準備をします。

        // このパッケージの座標から作る
        Bundle request = this
                .createBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID",
                this.billingRequestId.pid);
        if (this.developerPayload != null) {
            request.putString(
                    "DEVELOPER_PAYLOAD",
                    this.developerPayload);
        }

        // Responseを取得する
        Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
        PendingIntent pendingIntent = response
                .getParcelable("PURCHASE_INTENT");
        // Without an intent, requestId stays -1.
        if (pendingIntent == null) {
            // 購入インテントなし
            Log.trace();
        } else {
            // The intent is posted before REQUEST_ID is read, so the app receives it even if a
            // missing id then makes execute fail.
            BillingService.sendMessage(3, pendingIntent);
            // requestIdがおってくる。
            requestId = response.getLong("REQUEST_ID", -1);

            Log.trace();
        }

        return requestId;
    }

    @Override
    protected final void onFailure() {
        Log.trace();

        // This checks only the supported flag, not the binding. A failure while supported is
        // therefore sent as RESULT_USER_CANCELED, which maps to 5.
        if (!BillingService.isBillingSupported()) {
            this.sendResult(ResponseCode.RESULT_BILLING_UNAVAILABLE);
        } else {
            // 購入キャンセル
            this.sendResult(ResponseCode.RESULT_USER_CANCELED);
        }

        Log.trace();
    }

    @Override
    protected final void initResponseCodes() {
        responseCodes.put(ResponseCode.RESULT_BILLING_UNAVAILABLE,
                110);

        responseCodes.put(ResponseCode.RESULT_DEVELOPER_ERROR,
                105);
        responseCodes.put(ResponseCode.RESULT_ITEM_UNAVAILABLE,
                106);
        responseCodes
                .put(ResponseCode.RESULT_SERVICE_UNAVAILABLE,
                        5);
        responseCodes.put(ResponseCode.RESULT_USER_CANCELED,
                5);
        responseCodes.put(ResponseCode.RESULT_ERROR,
                105);
    }
}
