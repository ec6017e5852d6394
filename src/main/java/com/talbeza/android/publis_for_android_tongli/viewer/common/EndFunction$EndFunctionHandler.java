/*
 * Turns requests from background tasks, listeners and observers into dialog changes on
 * EndFunction, on the Looper of the thread that created it. Each send method clears
 * function.selectedItem under the EndFunction lock, removes any queued message of the same kind
 * through removeHandlerMessages, and then posts a new one, so a newer request replaces an older
 * one still waiting. handleMessage dispatches on what, and most cases first close the progress and
 * purchase dialogs. Its finally block drops queued copies of the kind it just handled. The
 * error-message, cancel and error-code cases finish by posting a close request, which calls
 * onCloseRequest on the host callback.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.util.WindowUtil;

final class EndFunction$EndFunctionHandler extends Handler {
	final EndFunction function;
	/**
	 * Values for Message.what; the send methods post these kinds and handleMessage switches on
	 * them.
	 */
	private final int MSG_NEXT_CONTENT = 1;
	private final int MSG_CLOSE = 2;
	private final int MSG_DISMISS_PROGRESS = 3;
	private final int MSG_CONNECT_ERROR = 4;
	private final int MSG_CLOSE_REQUEST = 5;
	private final int MSG_ERROR_MESSAGE = 6;
	private final int MSG_STATUS_TEXT = 7;
	private final int MSG_CANCELLED = 8;
	private final int MSG_ERROR_CODE = 9;

	/**
	 * Last toast shown for a cancellation, kept so the next one can cancel it before appearing.
	 */
	private Toast	toast = null;


	EndFunction$EndFunctionHandler(EndFunction function) {
		super();
		this.function = function;
	}


	/**
	 * 進捗ダイアログと購入確認ダイアログを閉じる。
	 */
	private void dismissProgress() {
		// Dialogs are dismissed only while the activity is not finishing, and each field is nulled
		// so the next request builds a fresh dialog.
		if (function.progressDialog != null  &&  function.isActivityAlive()) {
			function.progressDialog.dismiss();
			function.progressDialog = null;
		}
		if (function.purchaseDialog != null  &&  function.isActivityAlive()) {
			function.purchaseDialog.dismiss();
			function.purchaseDialog = null;
		}
		// Cleared even when the activity is finishing, so purchaseClickListener accepts clicks
		// again and canDismiss can return true.
		function.busy = false;
	}


	/**
	 * The positive button reshows the main dialog through errorOkListener, and cancelling reshows
	 * it through enqueteCancelListener; the dialog is kept in function.errorDialog so canDismiss
	 * refuses while it is on screen.
	 */
	private void showErrorDialog(String msg) {
		if (function.isActivityAlive()) {
			function.errorDialog = new AlertDialog.Builder(function.context)
			.setMessage(msg)
			.setPositiveButton(2131231021, function.errorOkListener)
			.setOnCancelListener(function.enqueteCancelListener)
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0,
						int keyCode, KeyEvent event) {
					return MGDialogManager.shouldConsumeKey(keyCode);
				}
			})
			.create();
			MGDialogManager.disableBackKey(function.errorDialog);
			MGDialogManager.registerDialog(function.errorDialog, function.context);
			WindowUtil.setFullScreen(function.errorDialog.getWindow(), true);
			function.errorDialog.show();
		}
	}

	/**
	 * Locks the same monitor the tasks and callbacks use for selectedItem, so a connection or
	 * download notice sees either the old item or null.
	 */
	private void clearSelectedItem() {
		synchronized (function) {
			function.selectedItem = null;
		}
	}


	/**
	 * Clearing selectedItem first, as every send method does, makes later download or connection
	 * notices for that item be ignored.
	 */
	public final void sendDismiss() {
		clearSelectedItem();

		Message msg = new Message();
		msg.what = MSG_DISMISS_PROGRESS;
		// Removing before sending leaves only the newest message of this kind in the queue.
		function.removeHandlerMessages(msg.what);
		sendMessage(msg);
	}

	public final void sendErrorCode(int code) {
		clearSelectedItem();

		Message msg = new Message();
		msg.what = MSG_ERROR_CODE;
		msg.arg1 = code;
		function.removeHandlerMessages(msg.what);
		sendMessage(msg);
	}

	/**
	 * The id travels in msg.obj and reaches requestCallback.handleNextContent in the
	 * MSG_NEXT_CONTENT case.
	 */
	public final void sendNextUrl(String redirectUrl) {
		clearSelectedItem();

		Message msg = new Message();
		msg.what = MSG_NEXT_CONTENT;
		msg.obj = redirectUrl;
		function.removeHandlerMessages(msg.what);
		sendMessage(msg);
	}


	/**
	 * Leads to onCloseRequest on the callback, followed by a progress dismiss that clears busy.
	 */
	public final void sendCloseEnquete() {
		clearSelectedItem();

		Message msg = new Message();
		msg.what = MSG_CLOSE_REQUEST;
		function.removeHandlerMessages(msg.what);
		sendMessage(msg);
	}

	public final void sendErrorMessage(String msg) {
		clearSelectedItem();

		Message mesg = new Message();
		mesg.what = MSG_ERROR_MESSAGE;
		mesg.obj = msg;
		function.removeHandlerMessages(mesg.what);
		sendMessage(mesg);
	}


	/**
	 * Posts MSG_CANCELLED: a toast appears, the main dialog is reshown, and a close request
	 * follows.
	 */
	public final void sendToast() {
		clearSelectedItem();

		Message msg = new Message();
		msg.what = MSG_CANCELLED;
		function.removeHandlerMessages(msg.what);
		sendMessage(msg);
	}


	/**
	 * The text is shown in an error dialog, and the progress dialog is dismissed in the same
	 * handler pass.
	 */
	public final void sendStatusText(String msg) {
		clearSelectedItem();

		Message mesg = new Message();
		mesg.what = MSG_STATUS_TEXT;
		mesg.obj = msg;
		function.removeHandlerMessages(mesg.what);
		sendMessage(mesg);
	}


	/**
	 * Null messages are ignored. The finally block runs even if a case throws, and it removes
	 * queued messages of the handled kind so stale copies are not handled again.
	 */
	@Override
	public final void handleMessage(Message msg) {
		if (msg != null) {
			try {
				switch (msg.what) {
				case MSG_NEXT_CONTENT:
					// 次のコンテンツを開く
					dismissProgress();
					function.dismissDialogs();
					// When there is no String id, the dialogs still close but no next content is
					// requested.
					if (	msg.obj != null  &&
							msg.obj instanceof String) {
						String targetId = (String) msg.obj;
						// The bundle carries the streaming flag and dlgInfo's start data as they
						// stand; for example, an unset startPos goes out as -1 and an unset
						// startIndex as null.
						Bundle bundle = new Bundle();
						bundle.putBoolean("IsStreaming", function.streaming);
						bundle.putInt("START_POS", function.dlgInfo.startPos);
						bundle.putString("START_INDEX", function.dlgInfo.startIndex);
						function.requestCallback.handleNextContent(targetId, bundle);
					}
					break;
				// Also reached synchronously, when the connect-error dialog's listener calls
				// handleMessage directly on a click or cancel.
				case MSG_CLOSE:
					dismissProgress();
					function.dismissDialogs();
					function.requestCallback.onDismiss();
					break;
				case MSG_DISMISS_PROGRESS:
					dismissProgress();
					break;
				// Both the click and the cancel of the dialog run MSG_CLOSE. If no dialog results,
				// because the activity is finishing or none was returned, the close runs at once
				// so the screen does not wait for a tap.
				case MSG_CONNECT_ERROR: {
					dismissProgress();
					MGDialogManager.SingleBtnAlertDlgListenerWithCancel cancelListener = new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
						@Override
						public final void onClick() {
							Message closeMsg = new Message();
							closeMsg.what = MSG_CLOSE;
							function.handler.handleMessage(closeMsg);
						}

						@Override
						public final void onCancel() {
							// ボタン押下と同じ処理を行わせる
							onClick();
						}
					};

					// Reset first, so that a dialog left over from an earlier error cannot pass
					// the null check below.
					function.errorDialog = null;
					if (function.isActivityAlive()) {
						function.errorDialog = MGDialogManager.showSingleButtonDialogWithCancel(function.context,
								function.context.getString(2131231345), function.context.getString(2131231021), true,
								cancelListener);
					}
					if (function.errorDialog == null) {
						cancelListener.onCancel();
					}
					if (function.errorDialog != null) {
						WindowUtil.setFullScreen(function.errorDialog.getWindow(), true);
					}
					break;
				}
				// The callback is told first; dismissProgress then closes the dialogs and clears
				// busy.
				case MSG_CLOSE_REQUEST:
					function.requestCallback.onCloseRequest();
					dismissProgress();
					break;
				case MSG_ERROR_MESSAGE:
					if (msg.obj instanceof String) {
						showErrorDialog((String) msg.obj);
						sendCloseEnquete();
					}
					break;
				case MSG_STATUS_TEXT: {
					if (msg.obj instanceof String) {
						showErrorDialog((String) msg.obj);
					}
					// Handled inline through handleMessage rather than posted, so progress closes
					// and busy clears in this same pass; that call's finally also drops any queued
					// MSG_DISMISS_PROGRESS.
					Message dismissMsg = new Message();
					dismissMsg.what = MSG_DISMISS_PROGRESS;
					handleMessage(dismissMsg);
					break;
				}
				case MSG_CANCELLED:
					// An older toast is cancelled so repeated cancellations do not stack.
					if (toast != null) {
						toast.cancel();
					}
					// The toast is created even while the activity is finishing, but it is shown
					// only while the activity lives.
					toast = Toast.makeText(function.context, 2131231354, Toast.LENGTH_SHORT);
					if (function.isActivityAlive()) {
						function.showMainDialog();
						toast.show();
					}
					sendCloseEnquete();
					break;
				// msg.arg1 carries the code passed to MGDialogManager.showErrorDialog; its OK
				// action reshows the main dialog through errorOkListener.
				case MSG_ERROR_CODE: {
					MGDialogManager.SingleBtnAlertDlgListener listener = new MGDialogManager.SingleBtnAlertDlgListener() {
						@Override
						public final void onClick() {
							function.errorOkListener.onClick(null, 0);
						}
					};

					function.errorDialog = null;
					if (function.isActivityAlive()) {
						function.errorDialog = MGDialogManager.showErrorDialog(function.context, msg.arg1, listener);
					}
					// Without a dialog, the OK action runs directly so the main dialog still comes
					// back.
					if (function.errorDialog == null) {
						listener.onClick();
					}
					if (function.errorDialog != null) {
						WindowUtil.setFullScreen(function.errorDialog.getWindow(), true);
					}
					// Posted rather than run inline, so onCloseRequest happens on a later pass of
					// the loop, after the dialog has been shown.
					sendCloseEnquete();
					break;
				}
				default:
					break;
				}
			} finally {
				function.removeHandlerMessages(msg.what);
			}
		}
	}
}
