/*
 * Forwards three billing broadcast actions to BillingService as explicit service intents, copying
 * their extras across. A purchase state change passes on the signed data and its signature. A
 * notification passes on its id under the application's own GET_PURCHASE_INFORMATION action. A
 * response code passes on the request id and code. Any other action is logged as a warning and not
 * forwarded.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ブロードキャストレシーバ
 */
public class BillingReceiver extends BroadcastReceiver{

    /**
     * メッセージ処理
     * {@inheritDoc}
     * @param context コンテキスト
     * @param intent インテント
     */
	@Override
    public void onReceive(Context context, Intent intent) {
        // 来たメッセージによって処理を分ける。
        String action = intent.getAction();
        String msg = "(billing)IN BillingReceiver.onReceive() action:" + action;
        Log.trace();

        if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            // Both strings are copied unchanged; either is null if the broadcast lacks it.
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            Log.trace();
            // サービスへのインテントとして処理する
            Intent intentContext = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
            // setClass makes the intent explicit, so it starts this application's BillingService
            // rather than being resolved by action.
            intentContext.setClass(context, BillingService.class);
            intentContext.putExtra("inapp_signed_data", signedData);
            intentContext.putExtra("inapp_signature", signature);
            context.startService(intentContext);
            Log.trace();
        }
        else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            String notifyId = intent.getStringExtra("notification_id");
            msg = "(billing)notifyId: " + notifyId;
            Log.trace();

            msg = "(billing)IN BillingReceiver.notify() :" + notifyId;
            Log.trace();
            // The notification id goes out under a different action name from the one received, so
            // the service receives it as a GET_PURCHASE_INFORMATION request.
            Intent intentContext = new Intent("com.talbeza.android.publis_for_android_tongli.inapp_billing.GET_PURCHASE_INFORMATION");
            intentContext.setClass(context, BillingService.class);
            intentContext.putExtra("notification_id", notifyId);
            context.startService(intentContext);
            Log.trace();

        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // レスポンスコード取得
            long requestId = intent.getLongExtra("request_id", -1);
            // A missing request_id becomes -1, and a missing response_code becomes the ordinal of
            // RESULT_ERROR, so an absent code reaches the service as an error.
            int responseCodeIndex = intent.getIntExtra(
                    "response_code", BillingConsts.ResponseCode.RESULT_ERROR.ordinal());
            msg = "(billing)IN BillingReceiver.checkResponseCode(): requestId=" + Long.toString(requestId) +
                    ", responseCodeIndex=" + Integer.toString(responseCodeIndex);
            Log.trace();
            // serviceへインテントを送る
            Intent intentContext = new Intent("com.android.vending.billing.RESPONSE_CODE");
            intentContext.setClass(context, BillingService.class);
            intentContext.putExtra("request_id", requestId);
            intentContext.putExtra("response_code", responseCodeIndex);
            context.startService(intentContext);
            Log.trace();
        } else {
            msg = "(billing)unexpected action: "+action;
            Log.warn();
        }
        Log.trace();
    }

}
