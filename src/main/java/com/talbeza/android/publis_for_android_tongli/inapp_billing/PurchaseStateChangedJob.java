/*
 * Carries a PURCHASE_STATE_CHANGED payload: the signed JSON data, its signature, and the
 * notification ids parsed from that data at construction. When the transaction details list
 * arrives through onNotificationsReplied, the job takes one of two paths. With notification ids,
 * it confirms them through ConfirmNotifications, which reports the list once confirmed. Without
 * ids, it reports the list to the app directly.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* package */class PurchaseStateChangedJob implements
        IBillingPurchaseStateChangedJob {
    final BillingService service;
    private final int startId;

    private final String signedData;
    private final String signature;
    /**
     * Null when signedData is null or unreadable; empty when no order has a notificationId.
     */
    private final String[] notificationIds;

    public PurchaseStateChangedJob(BillingService service, int startId,
            String signedData, String signature) {
        this.service = service;
        this.startId = startId;
        this.signature = signature;
        this.signedData = signedData;
        this.notificationIds = parseNotificationIds(signedData);
    }

    @Override
    public final String getSignature() {
        return this.signature;
    }

    /**
     * Example: {"orders":[{"notificationId":"a"},{"x":1}]} gives ["a"], because orders without the
     * key are skipped. Data with no orders array gives an empty array. If any element is not an
     * object, the result is null.
     */
    private static String[] parseNotificationIds(String signedData) {

        final String ORDERS = "orders";
        final String NOTIFICATION_ID = "notificationId";
        String[] notifyIds = null;
        if (signedData != null) {
            String message = "(billing)signedData: " + signedData;
            Log.trace();

            JSONObject jObject;
            JSONArray jArray;
            int nTransactions;
            try {
                jObject = new JSONObject(signedData);
                jArray = jObject.optJSONArray(ORDERS);
                nTransactions = (jArray != null) ? jArray.length() : 0;
            } catch (JSONException e) {
                // パースに失敗
                return notifyIds;
            }

            ArrayList transactionDetailsList = new ArrayList();
            for (int i = 0; i < nTransactions; i++) {
                JSONObject jElement;
                try {
                    jElement = jArray.getJSONObject(i);

                    String notifyId;
                    if (jElement.has(NOTIFICATION_ID)) {
                        notifyId = jElement.getString(NOTIFICATION_ID);
                        transactionDetailsList.add(notifyId);
                    }
                } catch (JSONException e) {
                    // 一個でもダメなら全体を失敗とする
                    Log.warning();
                    return null;
                }
            }

            notifyIds = (String[]) transactionDetailsList
                    .toArray(new String[transactionDetailsList.size()]);
        } else {
            Log.error();
        }

        return notifyIds;
    }

    @Override
    public final String getSignedData() {
        return this.signedData;
    }

    @Override
    public final void onNotificationsReplied(ArrayList transactionDetailsList) {
        String msg = "(billing)replyConfirmNotification: " + this.signedData;
        Log.trace();

        // Null ids and an empty array both take the direct-report path below.
        if (this.notificationIds != null && this.notificationIds.length > 0) {
            if (transactionDetailsList == null) {
                // With ids to confirm but no list, code 102 is reported and nothing is confirmed.
                this.service.respond(102, null, this.startId);
            } else {
                ConfirmNotifications cn = new ConfirmNotifications(
                        this.service, this.startId, this.notificationIds,
                        transactionDetailsList);
                cn.execute();
            }
        } else {

            if (transactionDetailsList == null) {
                // Without ids, a null list reports code 107; otherwise code 6 carries the list.
                this.service.respond(107, null, this.startId);
            } else {
                this.service.respond(6, transactionDetailsList, this.startId);
            }
        }
    }
}
