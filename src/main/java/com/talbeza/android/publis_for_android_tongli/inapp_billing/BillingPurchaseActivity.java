/*
 * Runs one in-app purchase or restore flow on top of the application's BillingManager and shows
 * its outcome. onCreate registers an Observer, then either shows a restart notice whose button
 * starts a restore, or requests a purchase for the BillingRequestId passed in the intent. Results
 * reach handleResult through the Observer; while the activity is paused, a result that needs a
 * dialog is kept in pendingResult and replayed by onResume. onActivityResult maps the platform
 * result code and passes it to the manager. Each dialog button and onDestroy detach this activity
 * from the manager.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

import java.util.Observable;
import java.util.Observer;

public class BillingPurchaseActivity  extends CustomActivity {
    /** リザルトコード */
    public enum ActivityResult {
        /** エラー */
        ERROR(0),
        /** 正常 */
        OK(Activity.RESULT_OK);
        private final int code;

        private ActivityResult(int r) {
            this.code = r;
        }

        /**
         * 結果コードからリテラルを取得
         * @param code
         * @return リテラル
         */
        public static ActivityResult fromResultCode(int code) {
            // Only Activity.RESULT_OK (-1) maps to OK. Every other value maps to ERROR, including
            // RESULT_CANCELED (0), which also equals ERROR's own code.
            switch (code) {
                case Activity.RESULT_OK: {
                    return OK;
                }
                default: {
                    Log.d();
                    return ERROR;
                }
            }
        }

    }

    /** 表示するステータスダイアログ */
    AlertDialog dialog =null;

    /** 課金/レシート確認クラスのインスタンス */
    BillingManager billingManager = null;
    /** オブザーバー */
    private Observer observer = null;

    /** 復帰時再課金フラグ */
    private boolean isRestartBilling = false;
    /** リクエストID */
    private BillingRequestId requestId;

    /** アプリがバックグランドになっているかのフラグ */
    private boolean paused = false;
    /** 保留中の処理結果 */
    private BillingPurchaseResult pendingResult = null;


    /**
     * アラートを作成する
     * @param messageId 表示メッセージのID
     * @return アラート
     */
    private AlertDialog createDialog(int messageId) {
        final String message = getResources().getString(messageId);
        final String buttonStr = getResources().getString(R.string.STR_MSG_OK);
        // Pressing OK closes the activity, drops the dialog, detaches this activity from the
        // manager and resets its purchase flow. Inside this listener, dialog means the field,
        // because the local below is declared later.
        final MGDialogManager.SingleBtnAlertDlgListener listener = new MGDialogManager.SingleBtnAlertDlgListener() {
            @Override
            public void onClick() {
                // The isFinishing check avoids a second finish() call when the activity is already
                // closing.
                if (!isFinishing()) {
                    finish();
                }
                if (dialog != null){
                    dialog.dismiss();
                }
                dialog = null;
                billingManager.setResultActivity(null);
                billingManager.resetPurchaseFlow();
            }
        };
        AlertDialog dialog = MGDialogManager.showSingleButtonDialog(this, message, buttonStr, listener);
        // With no dialog shown there is no button to press, so the listener runs at once and the
        // flow is still closed and reset.
        if (dialog == null) {
               listener.onClick();

        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.trace();
    	String msg = "(billing) reqCode-"+Integer.toString(requestCode)+" resultCode-"+Integer.toString(resultCode);
    	Log.trace();
        // Only the mapped OK/ERROR value is passed on; requestCode and data are not used.
        ActivityResult result = ActivityResult.fromResultCode(resultCode);
        billingManager.setActivityResult(result);
        Log.trace();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.trace();
        super.onCreate(savedInstanceState);

        // A missing restart flag defaults to false, which takes the plain purchase path.
        this.isRestartBilling = this.getIntent().getBooleanExtra("extra_is_restart_billing", false);
        // requestId is null if the extra is absent. It is read only in the purchase path.
        this.requestId = (BillingRequestId) this.getIntent().getSerializableExtra("extra_product_id");

		//課金結果受け取り用のObserverを作成してaddObserver
		observer = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				BillingPurchaseResult result = (BillingPurchaseResult)data;
	            handleResult(result);
			}
		};
        this.billingManager = ((PBApplication)getApplication()).getBillingManager();
        // If the application has no manager, no flow starts and the activity stays open.
        if (this.billingManager != null) {
        	this.billingManager.setResultActivity(this);
        	// The observer is added before the restore or purchase starts, so a result sent as
        	// soon as the flow begins is not missed.
        	this.billingManager.addObserver(observer);
        	if (this.isRestartBilling) {
        		String message = this.getResources().getString(R.string.STR_BILLING_RESTART_ANNOUNCE);
        		final String buttonStr = this.getResources().getString(R.string.STR_MSG_OK);
        		// On OK the restore starts first, then this activity is detached and the flow
        		// reset.
        		final MGDialogManager.SingleBtnAlertDlgListener listener = new MGDialogManager.SingleBtnAlertDlgListener() {
        			@Override
        			public void onClick() {
        	        		billingManager.startRestore();
        	        		billingManager.setResultActivity(null);
        	        		billingManager.resetPurchaseFlow();
        	                finish();
        			}
        		};
        		this.dialog = MGDialogManager.showSingleButtonDialog(this, message, buttonStr, listener);
        		// Same fallback as in createDialog: with no dialog shown, the restore starts at
        		// once.
        		if (this.dialog == null) {
        		     listener.onClick();
        		}
        	} else {
        		// 復帰再課金以外
        		this.billingManager.requestPurchase(requestId);
        	}
        	Log.trace();
        }
    }

    @Override
    public void onDestroy() {
        Log.trace();
        super.onDestroy();

        // The dialog is dismissed here so it is not left attached to a destroyed window.
        if (this.dialog != null){
        	this.dialog.dismiss();
        }
        this.dialog = null;

        if (this.observer != null) {
        	// Unregistering stops later notifications from calling handleResult on this destroyed
        	// instance.
        	this.billingManager.deleteObserver(observer);
        }
        this.observer = null;
        this.billingManager.setResultActivity(null);

        this.pendingResult = null;
        this.paused = false;

        Log.trace();
    }

    @Override
	public void onResume() {
		super.onResume();
        this.paused = false;
        // A result held back while paused is handled now, so its dialog appears only when the
        // activity is visible.
        if (this.pendingResult != null) {
        	handleResult(this.pendingResult);
        }
	}

	@Override
	public void onPause() {
		super.onPause();
        this.paused = true;
	}

	/**
     * 課金結果に応じて処理する
     * @param result
     */
    private void handleResult(BillingPurchaseResult result) {
        // A null result is ignored, and the observer stays registered.
        if (result != null) {
        	String msg = "";
        	int code = result.code;
        	// pendingResult is cleared first; a case that is still paused stores the result again.
        	// This keeps the replay from onResume from running twice.
        	this.pendingResult =null;
        	Log.trace();
        	// For example, code 110 while paused is stored and no dialog appears; after onResume
        	// it is handled again and dialog = createDialog(...). Each of the four listed codes
        	// follows this pattern with its own message.
        	switch (code) {
        	case 7:
        		if (this.paused) {
					// アプリがバックグランドに行っている場合は、メッセージを保留しておく
	            	this.pendingResult = result;
	                break;
				}
	        	this.dialog = createDialog(2131231556);
	        	break;
        	case 101:
        		if (this.paused) {
					// アプリがバックグランドに行っている場合は、メッセージを保留しておく
	            	this.pendingResult = result;
	                break;
				}
	        	this.dialog = createDialog(2131231555);
	        	break;
        	case 106:
        		if (this.paused) {
					// アプリがバックグランドに行っている場合は、メッセージを保留しておく
	            	this.pendingResult = result;
	                break;
				}
	        	this.dialog = createDialog(2131231553);
	        	break;
        	case 110:
				if (this.paused) {
					// アプリがバックグランドに行っている場合は、メッセージを保留しておく
	            	this.pendingResult = result;
	                break;
				}
	        	this.dialog = createDialog(2131231554);
	        	break;
	        // Any other code closes the activity with no dialog and resets the flow.
	        default:
        		msg = "(billing)BillingPurchaseActivity: msg="+Integer.toString(code);
        		Log.trace();
        		finish();
        		billingManager.resetPurchaseFlow();
            	break;
        	}
        	// The observer is removed after the first non-null result, even one that is only
        	// deferred, so the activity handles one result.
        	this.billingManager.deleteObserver(observer);
        	this.observer = null;
            Log.trace();
        }
    }

}
