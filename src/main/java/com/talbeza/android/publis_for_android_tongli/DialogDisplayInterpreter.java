/*
 * Observes account result notifications and turns selected result codes into screens. Some codes
 * open DialogActivity with an alert, while others open AccountAuthActivity at a given start scene.
 * Alert codes are shown only when the notify carries a listener whose onAuthError returns false.
 * The sign-in, sign-out and password codes always start their activity, and other observed objects
 * and codes are ignored.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.content.Context;
import android.content.Intent;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.preference.AccountAuthActivity;

import java.util.Observable;
import java.util.Observer;

// 通知された Notify を解釈し、対応する画面を表示する。
public class DialogDisplayInterpreter implements Observer {
    final Context context;

    public DialogDisplayInterpreter(Context context) {
        this.context = context;
    }

    private Intent createIntent(Class cls) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        // NEW_TASK allows starting an activity from the stored context even when that context is
        // not an activity. SINGLE_TOP makes a DialogActivity already on top receive the intent in
        // onNewIntent, where duplicates are filtered.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private Intent createAlertIntent(int alert_type, int strdId) {
        Intent intent = createIntent(DialogActivity.class);

        intent.putExtra("alert_type", alert_type);
        // Only type 0 carries a message id and an OK label. For types 1 and 2, strdId is ignored
        // and DialogActivity picks the dialog from the type alone.
        if (alert_type == 0) {
            intent.putExtra("messageid", strdId);
            intent.putExtra("btn_label_positive", context.getResources().getString(R.string.ok));
        }
        return intent;
    }

    private final String accountLabel = "Account :" ;

    @Override
    public void update(Observable observable, Object object) {
        if (object instanceof MGAccountManager.ResultNotify) {
            MGAccountManager.ResultNotify msg = (MGAccountManager.ResultNotify) object;
            Intent intent = null;

            switch (msg.resultCode) {
            case -17:
                // A null listener, or one whose onAuthError returns true, means no dialog is
                // shown. Code -17 maps to alert type 1 and -24 to alert type 2.
                if (msg.listener != null && !msg.listener.onAuthError(msg.resultCode, msg.message)) {
                    intent = createAlertIntent(1, -1);
                }
                break;

            case -24:
                if (msg.listener != null && !msg.listener.onAuthError(msg.resultCode, msg.message)) {
                    intent = createAlertIntent(2, -1);
                }
                break;

            case -101:
                if (msg.listener != null && !msg.listener.onAuthError(msg.resultCode, msg.message)) {
                    intent = createAlertIntent(0, R.string.serverErrorMessageStillPurchaseContentsNotSyncSV);
                }
                break;

            case -104:
                if (msg.listener != null && !msg.listener.onAuthError(msg.resultCode, msg.message)) {
                    intent = createAlertIntent(0, R.string.trialRestricted);
                }

                break;
            case -106://アカウント登録エラー時
                // These three codes start AccountAuthActivity unconditionally and differ only in
                // the start scene string.
                intent = createIntent(AccountAuthActivity.class);
                intent.putExtra("intentextra_start_scene", "com-access-force_signin");
                break;

            case -108://WebViewからの退会

                intent = createIntent(AccountAuthActivity.class);
                intent.putExtra("intentextra_start_scene", "com-access-force_signout");
                break;

            case -103: //AccountAuthActivityへ遷移
                intent = createIntent(AccountAuthActivity.class);
                intent.putExtra("intentextra_start_scene", "com-access-password_mismatch");
                break;
            default:
                break;
            }
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }
}
