/*
 * Job that exposes signed purchase data and its signature, and receives the transaction details
 * list.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import java.util.ArrayList;

public interface IBillingPurchaseStateChangedJob {
    String getSignature();

    void onNotificationsReplied(ArrayList transactionDetailsList);

    String getSignedData();

}
