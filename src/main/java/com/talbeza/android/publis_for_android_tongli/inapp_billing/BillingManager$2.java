/*
 * Dispatches billing messages by Message.what. obj is first sorted into a JSON string, a purchase
 * list, or neither. Cases 1 and 2 instead cast obj to a job and start a server call, nonce
 * creation or receipt verification, whose listener finishes the job. Case 3 launches a
 * PendingIntent through the result activity, case 10 refreshes the store version code, and the
 * remaining cases turn the payload into a BillingPurchaseResult for the observers. Cases 6 and 107
 * also end a restore, starting the next one if a request came in meanwhile.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * 受信したMessageを処理するHandlerオブジェクトです。
 */
class BillingManager$2 extends Handler {
    final BillingManager manager;

    BillingManager$2(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.debug();
        //オブジェクトの判定
        String dataJson;
        ArrayList purchasedList;
        // At most one of dataJson and purchasedList is set; for any other obj type both stay null,
        // so the result cases get no purchase data.
        if(msg.obj instanceof String) {
            dataJson = (String) msg.obj;
            purchasedList = null;
        }
        else if(msg.obj instanceof ArrayList) {
            purchasedList = (ArrayList) msg.obj;
            dataJson = null;
        }
        else {
            dataJson = null;
            purchasedList = null;
        }
        // Codes without a case, such as 8 or 100, reach default and notify no one.
        switch(msg.what) {
        case 0:
            Log.debug();
            // createPurchaseResult wraps the JSON in a one-element list; for code 0,
            // buildPurchaseResult may change the code to 105.
            manager.notifyResult(manager.createPurchaseResult(msg.what, dataJson));
            break;
        case 1:
        {
            //nonceの生成を要求
            Log.debug();
            IBillingGenerateNoncePostJob noncePostJob = (IBillingGenerateNoncePostJob) msg.obj;
            final StringBuilder createNonce = new StringBuilder(manager.createCheckoutPath);
            // On -5 the listener requeues this same job through handleSessionTimeout, so after
            // re-authentication it comes back through this case.
            manager.taskManager.createNonce(createNonce.toString(), "MV55", new BillingManager$2$1(this, noncePostJob));
            break;
        }
        case 2:
        {
            //レシート検証を実行
            Log.debug();
            IBillingPurchaseStateChangedJob job = (IBillingPurchaseStateChangedJob) msg.obj;
            final StringBuilder checkoutUrl = new StringBuilder(manager.verifyCheckoutPath);
            // The job supplies the signed data and signature to verify, and the listener hands the
            // verified list back to the job.
            manager.taskManager.verifyReceipt(checkoutUrl.toString(), job.getSignedData(), job.getSignature(), new BillingManager$2$2(this, job));
            break;
        }
        case 3:
        {
            Log.debug();
            PendingIntent pendingIntent = (PendingIntent) msg.obj;
            // Needs an activity registered through setResultActivity. startIntentSender does
            // nothing if that activity was collected, and it releases the reference after sending.
            manager.startIntentSender((Activity) manager.resultActivity.get(), pendingIntent, new Intent());
            break;
        }
        case 4:
            Log.debug();
            manager.notifyResult(manager.buildPurchaseResult(msg.what, purchasedList));
            break;
        case 5:
            Log.debug();
            manager.notifyResult(manager.createPurchaseResult(msg.what, dataJson));
            break;
        case 6:
            Log.debug();
            manager.notifyResult(manager.buildPurchaseResult(msg.what, purchasedList));
            // RETRY_RESTORE means restorePurchase was called while this restore ran, so the
            // waiting restore starts now with the state kept at RESTORING; otherwise the restore
            // flow ends.
            if (manager.restoreState == BillingManager$RestoreRequestState.RETRY_RESTORE) {
                manager.restoreState = BillingManager$RestoreRequestState.RESTORING;
                Log.debug();
                manager.startRestore();
            }
            else {
                manager.restoreState = BillingManager$RestoreRequestState.NOTHING_TO_DO;
                Log.debug();
            }
            break;
        case 7:
            Log.debug();
            manager.notifyResult(manager.createPurchaseResult(msg.what, dataJson));
            break;
        case 10:
            Log.debug();
            // Sends no notification; it only refreshes marketVersionCode, which code 0 later
            // compares against 2002306.
            BillingManager.updateMarketVersionCode(manager);
            break;
        case 101:
            Log.debug();
            // Carries no purchase data and ends any restore, so a pending RETRY_RESTORE is dropped
            // instead of started.
            manager.notifyResult(manager.buildPurchaseResult(msg.what, (ArrayList) null));
            manager.restoreState = BillingManager$RestoreRequestState.NOTHING_TO_DO;
            Log.debug();
            break;
        case 102:
            Log.debug();
            manager.notifyResult(manager.buildPurchaseResult(msg.what, (ArrayList) null));
            break;
        case 103:
            Log.debug();
            manager.notifyResult(manager.buildPurchaseResult(msg.what, (ArrayList) null));
            break;
        case 104:
            Log.debug();
            manager.notifyResult(manager.buildPurchaseResult(msg.what, (ArrayList) null));
            break;
        case 105:
            Log.debug();
            manager.notifyResult(manager.createPurchaseResult(msg.what, dataJson));
            break;
        case 106:
            Log.debug();
            manager.notifyResult(manager.createPurchaseResult(msg.what, dataJson));
            break;
        case 107:
            Log.debug();
            manager.notifyResult(manager.createPurchaseResult(msg.what, dataJson));
            // Same restore hand-off as case 6, but the payload is a JSON string.
            if (manager.restoreState == BillingManager$RestoreRequestState.RETRY_RESTORE) {
                manager.restoreState = BillingManager$RestoreRequestState.RESTORING;
                Log.debug();
                manager.startRestore();
            }
            else {
                manager.restoreState = BillingManager$RestoreRequestState.NOTHING_TO_DO;
                Log.debug();
            }
            break;
        case 109:
            Log.debug();
            manager.notifyResult(manager.buildPurchaseResult(msg.what, purchasedList));
            break;
        case 110:
            Log.debug();
            manager.notifyResult(manager.createPurchaseResult(msg.what, dataJson));
            break;
        default:
            break;
        }
        Log.debug();
    }
}
