/*
 * Moves an inquiry through confirmation, sending and result display by Message.what code. Code 0
 * shows a confirm dialog, 1 shows progress and sends on a new thread, 2 and 3 show success or
 * failure text, and 4 requests authentication and then retries. sendInquiry runs on that worker
 * thread, maps the server result code to 2, 3 or 4, and posts the result back, so all dialogs are
 * handled on the handler's thread. One alert builder and one progress dialog are shared across all
 * steps, so each step resets the buttons it uses.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager.SingleBtnAlertDlgListener;

class InquirySendingHandler extends Handler {

    final String            sentMessage;
    final String            errorMessage;
    final String            suspendedMessage;
    /**
     * A fixed marker, not a resource: handleMessage compares message text against it to open the
     * market dialog instead of showing the text.
     */
    final String            upgradeRequired;
    final String            maintenanceMessage;
    AlertDialog.Builder     alertBuilder;
    /**
     * Created once and shown in step 1; it stays up through authentication and is dismissed only
     * when a 2 or 3 result is handled.
     */
    ProgressDialog          progressDialog;
    CustomActivity          activity;
    private String          appKey;

    public InquirySendingHandler(Context context, CustomActivity activity) {
        alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return MGDialogManager.shouldConsumeKey(keyCode);
            }
        });

        this.activity = activity;
        // Device id sent with each request.
        this.appKey = ((PBApplication)activity.getApplication()).getDeviceIdString();
        progressDialog = MGDialogManager.createProgressDialog(this.activity);
        progressDialog.setMessage(context.getResources().getString(R.string.inquiry_sending));

        sentMessage = context.getResources().getString(R.string.inquiry_sent_message);
        errorMessage = context.getResources().getString(R.string.inquiry_error_message);
        suspendedMessage = context.getResources().getString(R.string.inquiry_error_invalid_customer);
        upgradeRequired = "need upgrade";
        maintenanceMessage = context.getResources().getString(R.string.message_maintenance_checking_status);
    }

    /**
     * Runs on the worker thread, posts the outcome to this handler and returns the same code.
     * Result 0 becomes 2 with the sent text; -104, -24 and any other code become 3 with the
     * matching text; -5 becomes 4 and keeps the InquiryMessage as the object, so step 4 can resend
     * it.
     */
    public final int sendInquiry(InquiryMessage msg) {
        int msgId = 3;
        Object msgObj = msg;

        try {
            switch (MGConnectionManager.parseResultCode(
                    MGConnectionManager.requestWithDeviceId(msg.url, msg.body, appKey).resultCode)) {
               case 0:
                   msgId = 2;
                   msgObj = sentMessage;
                   break;
               case -104:
                   msgId = 3;
                   msgObj =suspendedMessage;
                   break;
               case -24:
                   msgId = 3;
                   msgObj = maintenanceMessage;
                   break;
               case -5:
                   msgId = 4;
                   break;
              default:
                   msgId = 3;
                   msgObj = errorMessage;
                   break;
            }
        } catch (Exception e) {
            // Any exception, including one from the request itself, is logged and reported as the
            // generic error with code 3.
            String err = e.getMessage() != null ? e.getMessage() :
                                                  new String("Caused err in send()");
            Log.e("InquiryForm", e.getClass().toString() + " : " + err);
            msgId = 3;
            msgObj = errorMessage;
        }
        
        this.sendMessage(this.obtainMessage(msgId, msgObj));
        return msgId;
    }

    @Override
    public void handleMessage(Message msg) {
        // Held in a final local for the finish() listener created below.
        final CustomActivity customActivity = activity;

        switch(msg.what) {
        
        case 0:
            final InquiryMessage obj = (InquiryMessage) msg.obj;
            
            // The shared builder still holds buttons from earlier steps, so both are set again for
            // the confirm dialog.
            alertBuilder.setMessage(R.string.inquiry_confirm_message);
            alertBuilder.setNegativeButton(R.string.inquiry_confirm_cancel,
                           new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   dialog.dismiss();
                               }
            });
            alertBuilder.setPositiveButton(R.string.inquiry_confirm_send,
                           new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {
                                   // Sending starts only on confirm; cancel just dismisses the
                                   // dialog and nothing is sent.
                                   sendMessage(obtainMessage(1, obj));
                                   dialog.dismiss();
                               }
                           });
            MGDialogManager.registerDialog(alertBuilder.show(), activity);
            break;
            
        case 1 :
            final InquiryMessage msg2 = (InquiryMessage) msg.obj;
            // Step 1 is reached again from step 4 while the progress dialog from the first attempt
            // is still up, so it is shown only if it is hidden.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            
            // The request runs on its own thread, off this handler's thread; its result comes back
            // as a new message.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    sendInquiry(msg2);
                }
            });
            thread.start();
            break;
            
        case 2:
        case 3:
            DialogInterface.OnClickListener listener;
            // Dismissed first so the result dialog or special dialog replaces the progress
            // indicator.
            progressDialog.dismiss();
            // For codes 2 and 3 the object is always text: either a resource message or the
            // upgradeRequired marker.
            String obj2 = (String) msg.obj;

            if (msg.what == 2) {
                
                // 送信完了時は、アクティビティを終了する
                alertBuilder.setMessage(obj2);
                listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        customActivity.finish();
                    }
                };
            } else {
                
                // 送信失敗時
                alertBuilder.setMessage(obj2);

                /* エラーの場合、ダイアログが消えるだけ */
                listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }
            
            /* アップグレード要求とメンテナンス中は専用のダイアログを表示する */
            if (msg.obj.equals(upgradeRequired)) {
                MGDialogManager.showMarketDialog(
                                    (Context)activity, (SingleBtnAlertDlgListener)null);
            } else if (msg.obj.equals(maintenanceMessage)) {
                MGDialogManager.showMaintenanceModeDialog(activity, null);
            } else {
                // The confirm step left a cancel button on the shared builder; clearing it here
                // leaves only the close button.
                alertBuilder.setNegativeButton((CharSequence) null, null);
                alertBuilder.setPositiveButton(R.string.inquiry_close, listener);
                MGDialogManager.registerDialog(alertBuilder.show(), activity);
            }
            break;
            
        case 4:
            // 認証が必要な場合は、AccountManagerに認証を要求してから再送信する
            final InquiryMessage msg3 = (InquiryMessage) msg.obj;
            MGAccountManager.AccountManagerAuthListener authListener =
                new MGAccountManager.AccountManagerAuthListener() {
                public void onAuthFinished(boolean hasUpdate,
                                           int authResult, String messageBody) {
                    // The auth reply is parsed like a send result: 0 retries through step 1 with
                    // the same InquiryMessage, -17 maps to the upgrade marker, -24 to maintenance,
                    // and anything else to the generic error, all shown through step 3.
                    int errCode = MGConnectionManager.parseResultCode(messageBody);
                    if (errCode == 0) {
                        // 問い合わせの送信を実行
                        sendMessage(obtainMessage(1, msg3));
                    } else {
                        String msg;
                        if (errCode == -17) {
                            msg = upgradeRequired;
                        } else if (errCode == -24) {
                            msg = maintenanceMessage;
                        } else {
                            msg = errorMessage;
                        }
                        sendMessage(obtainMessage(3, msg));
                    }
                }

                public boolean onAuthError(int authResult, String messageBody) {
                    // 再試行しない
                    return false;
                }
            };
            PBApplication app = (PBApplication) activity.getApplication();
            // This case returns without dismissing the progress dialog, which stays visible until
            // a later step handles the result.
            app.getAccountManager().requestAuth(authListener);
            break;
        
        }

    }

}
