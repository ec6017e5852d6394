/*
 * Handles the result of the re-authentication started by handleSessionTimeout. The result code is
 * parsed from the server message. On 0, each queued Message, holding a type 1 or 2 job, is sent
 * back to the manager's handler so the nonce or receipt request runs again. On any other code, -17
 * or -24 shows an error dialog if the main activity is still alive, and each job is completed with
 * a failure value through BillingManager$1$1. The list is cleared after either branch.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

import java.util.ArrayList;

/**
 * auth()のコールバック定義
 */
class BillingManager$1 implements MGAccountManager.AccountManagerAuthListener {
    final BillingManager                manager;
    final ArrayList messages;
    
    BillingManager$1(BillingManager manager, ArrayList messages) {
        this.manager = manager;
        this.messages = messages;
    }
    
    @Override
    public final void onAuthFinished(boolean result, int statusLine, String message) {
        int i = 0;
        String logMsg = "(billing)IN OnAuth() : " + message;
        Log.debug();
        int errorCode = MGConnectionManager.parseResultCode(message);
        if(errorCode == 0) {
            //認証成功時はメッセージをリクエスト
            for(; i < messages.size(); i++) {
                Message msg = (Message) messages.get(i);
                // Messages are spaced 500 ms apart: the first is sent at 0 ms and the second at
                // 500 ms.
                manager.handler.sendMessageDelayed(msg, i * 500);
            }
        } else {
            Activity activity;
            // mainActivity is null when no MainActivity was set and can return null once it is
            // collected; either way no dialog is shown.
            if(manager.mainActivity != null) {
                activity = (Activity)manager.mainActivity.get();
            } else {
                activity = null;
            }
            if(activity != null && errorCode == -17) {
                MGDialogManager.showErrorDialog((Context) activity, errorCode, null);
            }
            if(activity != null && errorCode == -24) {
                MGDialogManager.showErrorDialog(activity, errorCode, null);
            }
            for(; i < messages.size(); i++) {
                Message msg = (Message) messages.get(i);
                new Handler().postDelayed(new BillingManager$1$1(this, msg), i * 500);
            }
        }
        messages.clear();
        Log.debug();
    }
    
    @Override
    public final boolean onAuthError(int statusCode, String message) {
        return false;
    }
}
