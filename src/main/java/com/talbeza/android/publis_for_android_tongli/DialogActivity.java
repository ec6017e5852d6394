/*
 * Shows alert dialogs requested by intents and finishes itself once every dialog it showed has
 * been dismissed. pendingDialogs tracks the open dialogs. The market and maintenance dialogs are
 * keyed by alert type 1 or 2 with the value -1, and generic message dialogs are keyed by their
 * listener's hash code with the message resource id as the value. onNewIntent skips a request
 * whose alert type or message is already pending, so repeated requests do not stack duplicate
 * dialogs.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.content.Intent;
import android.os.Bundle;

import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

import java.util.HashMap;

public class DialogActivity extends CustomActivity {

    /**
     * Each listener removes its own entry and finishes the activity when the map becomes empty.
     * That is why an entry is put before its dialog is shown.
     */
    final HashMap pendingDialogs = new HashMap();

    private void showDialog(int alert_type, final int messageID,
            final String btnPositive, final String btnNegative) {

        switch (alert_type) {
        // Types 1 and 2 ignore messageID and the button labels, because the dialog manager
        // supplies their content.
        case 1:
            pendingDialogs.put(1, -1);
            MGDialogManager.showMarketDialog(this, new MGDialogManager.SingleBtnAlertDlgListener() {

                @Override
                public final void onClick() {
                    pendingDialogs.remove(1);
                    if (pendingDialogs.size() <= 0) {
                        DialogActivity.this.finish();
                    }
                }
            });
            break;

        case 2:
            pendingDialogs.put(2, -1);
            MGDialogManager.showMaintenanceModeDialog(this, new MGDialogManager.SingleBtnAlertDlgListener() {

                @Override
                public final void onClick() {
                    pendingDialogs.remove(2);
                    if (pendingDialogs.size() <= 0) {
                        DialogActivity.this.finish();
                    }
                }
            });
            break;

        default:
            // Any other type, including 0, shows messageID as a string resource. A non-null
            // negative label selects the two-button dialog; otherwise a single-button dialog with
            // cancel is shown.
            String msg = getResources().getString(messageID);
            if (btnNegative != null) {
                MGDialogManager.TwinBtnAlertDlgListenerWithCancel listener = new MGDialogManager.TwinBtnAlertDlgListenerWithCancel(){

                    @Override
                    public final void onCancel() {
                        // Here this is the listener itself, so the key matches the one put below
                        // with listener.hashCode(). Both cancel and result close the dialog in the
                        // same way.
                        pendingDialogs.remove(this.hashCode());
                        if ( pendingDialogs.size() <= 0 ) {
                            DialogActivity.this.finish();
                        }
                    }

                    @Override
                    public final void onResult(boolean isExit) {
                        pendingDialogs.remove(this.hashCode());
                        if ( pendingDialogs.size() <= 0 ) {
                            DialogActivity.this.finish();
                        }
                    }};
                pendingDialogs.put(listener.hashCode(), messageID);
                MGDialogManager.showTwinButtonDialogWithCancel(this, msg, btnPositive, btnNegative, true, listener);
            } else {
                MGDialogManager.SingleBtnAlertDlgListenerWithCancel listener = new MGDialogManager.SingleBtnAlertDlgListenerWithCancel()
                {
                    @Override
                    public final void onClick() {
                        pendingDialogs.remove(this.hashCode());
                        if ( pendingDialogs.size() <= 0 ) {
                            DialogActivity.this.finish();
                        }
                    }

                    @Override
                    public final void onCancel() {
                        pendingDialogs.remove(this.hashCode());
                        if ( pendingDialogs.size() <= 0 ) {
                            DialogActivity.this.finish();
                        }
                    }
                };
                pendingDialogs.put(listener.hashCode(), messageID);
                MGDialogManager.showSingleButtonDialogWithCancel(this, msg, btnPositive, true, listener);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() is used directly, so the activity expects to be launched with extras.
        // alert_type and messageid both read 0 when absent.
        int alert_type = getIntent().getExtras().getInt("alert_type", 0);
        int messageID = getIntent().getExtras().getInt("messageid");
        String btnPositive = getIntent().getExtras().getString("btn_label_positive");
        String btnNegative = getIntent().getExtras().getString("btn_label_negative");
        showDialog(alert_type, messageID, btnPositive, btnNegative);
    }

    @Override
    public void onNewIntent(Intent intent) {
        int alert_type = intent.getExtras().getInt("alert_type", 0);
        int messageID = intent.getExtras().getInt("messageid");

        boolean isHandleable = false;
        // For example, a second type-1 request while the market dialog is open matches key 1 and
        // is dropped. A type-0 request for a message that is already showing matches by value and
        // is dropped too.
        if (alert_type != 0 && pendingDialogs.containsKey(alert_type)) {
            isHandleable = true;
        } else if (pendingDialogs.containsValue(messageID)) {
            isHandleable = true;
        }

        if (isHandleable) {
            // DO NOTHING
        } else {
            String btnPositive = intent.getExtras().getString("btn_label_positive");
            String btnNegative = intent.getExtras().getString("btn_label_negative");

            // Reads the same type and message values again from the extras, then opens a new
            // dialog.
            showDialog(intent.getExtras().getInt("alert_type", 0), intent.getExtras().getInt("messageid"), btnPositive, btnNegative);
        }
    }
}
