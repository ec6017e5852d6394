/*
 * Confirms to the market service that the given notification ids were received, then reports the
 * transaction details list to the app. sendRequest sends CONFIRM_NOTIFICATIONS with NOTIFY_IDS and
 * returns the REQUEST_ID, which execute registers. The RESPONSE_CODE reply then reaches
 * onResponse, which sends the list back with either success code 4 or a mapped error code.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.os.Bundle;
import android.os.RemoteException;

import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingConsts.ResponseCode;

import java.util.ArrayList;

/* package */class ConfirmNotifications extends BillingRequest {
    final BillingService service;
    final String[] notificationIds;
    /**
     * The transaction details list is handed back unchanged with every respond call, on success
     * and on error alike.
     */
    final ArrayList notifications;

    public ConfirmNotifications(BillingService service, int startId,
            String[] notificationIds, ArrayList notifications) {
        super(service, startId);
        this.service = service;
        this.notificationIds = notificationIds;
        this.notifications = notifications;
    }

    @Override
    protected final void onResponse(ResponseCode responseCode) {
        // A non-OK result is mapped: RESULT_BILLING_UNAVAILABLE becomes 110, and each other listed
        // code becomes 109.
        if (responseCode != ResponseCode.RESULT_OK) {
            int errorCode = this.mapResponseCode(responseCode,
                    109);
            this.service.respond(errorCode, notifications, this.startId);
        } else {
            this.service.respond(4, notifications,
                    this.startId);
        }
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        long requestId = -1;
        Log.trace();

        // 購買状態の変化の報告とこの通知を受信したことをマーケットに通知す

        // このパッケージの座標から作る
        Bundle request = this
                .createBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS",
                this.notificationIds);

        // Responseを取得する
        Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
        // A missing REQUEST_ID reads as -1, so execute treats the send as failed and onFailure
        // runs.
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
                109);
        responseCodes.put(ResponseCode.RESULT_ITEM_UNAVAILABLE,
                109);
        responseCodes.put(ResponseCode.RESULT_SERVICE_UNAVAILABLE,
                109);
        responseCodes.put(ResponseCode.RESULT_ERROR,
                109);
        responseCodes.put(ResponseCode.RESULT_USER_CANCELED,
                109);
    }
}
