/*
 * Drives the menu shown when reading ends: offering the next item, an enquete menu, and the
 * purchase or download that opening the item needs. The constructor builds the main dialog only
 * when there is a target id or an enquete URL; otherwise showDialog goes straight to the cancel
 * listener. Choosing next runs purchaseClickListener, which shows a spinner and starts
 * EndFunction$NextContentTask or EndFunction$EndFunctionPrepareTask; these set selectedItem and
 * call purchaseClick. StoreUtils then reports back through downloadResultListener,
 * connectionListener and downloadObserver, which synchronize on this object and, apart from
 * cancellation, act only on notices for selectedItem. They post their outcomes through handler,
 * and busy blocks a second start until the handler clears it.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.talbeza.android.publis_for_android_tongli.common.ContentsInfo;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$ConnectionNotifyListener;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EndFunction {
	/**
	 * A promotion item is tagged in the store front and counts only while promotions are on
	 * (StoreConfig.isPromotionEnabled(), off in this build).
	 */
	static boolean isPromotionItem(MGOnlineContentsListItem item) {
		return StoreConfig.isPromotionEnabled()
				&& item.hasTagInfo(SLIM_CONFIG.TagGroupType.STORE_FRONT, "promotion");
	}


	final Context	context;
	final ContentsInfo contents;
	final boolean	streaming;
	final MGPurchaseContentsManager	purchaseManager;
	final MGDownloadManager			downloadManager;
	final MGDownloadServiceManager	downloadServiceManager;
	final MGDatabaseManager			databaseManager;
	final MGFileManager				fileManager;
	final NetworkConnection			networkConnection;
	final SyncManager					syncManager;
	final EndFunction$EndFunctionDlgInfo	dlgInfo;
	final EndFunction$EnqueteDlgInfo		enqueteInfo;
	final EndFunction$RequestInterface		requestCallback;
	final String					sourceName;

	final Dialog					mainDialog;
	/**
	 * The item whose purchase or download is under way, guarded by this object's monitor.
	 * EndFunction$EndFunctionPrepareTask sets it and every handler send clears it, so late notices
	 * for it are dropped.
	 */
	MGOnlineContentsListItem		selectedItem = null;
	/**
	 * Dialogs tracked here so the handler can dismiss them and isDialogShowing can report them.
	 */
	Dialog							purchaseDialog;
	ProgressDialog					progressDialog = null;
	Dialog							errorDialog;
	/**
	 * True from the start of a task until the handler's dismissProgress; while it is set,
	 * purchaseClickListener ignores clicks and canDismiss returns false.
	 */
	volatile boolean				busy = false;

	/**
	 * Told when the end function closes. showDialog calls it with null when no main dialog exists,
	 * so it must be set before showDialog.
	 */
	volatile DialogInterface.OnCancelListener	cancelListener;

	EndFunction$Enquete				enquete = null;
	/**
	 * Set when cancelDownload cannot stop the download at once; the next connection notice then
	 * runs handleCancel, which posts the cancel path and clears the flag.
	 */
	volatile boolean				cancelRequested = false;	// キャンセル要求フラグ

	/**
	 * Returns true when it consumed a notice for selectedItem: on cancel, or on a nonzero code,
	 * where it also stops watching downloads and posts the error code. Zero codes and notices for
	 * other items return false.
	 */
	private final MGTaskManager$ConnectionNotifyListener	selectConnectionListener = new MGTaskManager$ConnectionNotifyListener() {
		@Override
		public boolean onConnectionNotify(int taskID, int notifyCode, String contentsID, List valueList) {
			boolean result = true;
			synchronized (EndFunction.this) {
				if (selectedItem != null  &&  selectedItem.contentsId.equals(contentsID)) {
					if (handleCancel(notifyCode)) {
						// 中断した場合は、具体的な処理は行わず、一括で待機状態を終了させる
						Log.e("PUBLIS", "EndFunctionDlg mSelectOnConnectionNotify.OnConnectionNotify() Cancel");
					} else if (notifyCode != 0) {
						downloadServiceManager.deleteObserver(downloadObserver);
						handler.sendErrorCode(notifyCode);
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			}
			return result;
		}
	};

	/**
	 * Created while this object is constructed, so it uses the Looper of the constructing thread.
	 */
	final EndFunction$EndFunctionHandler handler = new EndFunction$EndFunctionHandler(this);

	/**
	 * Cancelling the progress dialog and pressing its button both route to cancelDownload.
	 */
	DialogInterface.OnCancelListener	progressCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			cancelDownload();
		}
	};

	DialogInterface.OnClickListener progressButtonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			cancelDownload();
		}
	};


	/**
	 * Receives the outcome code of StoreUtils.startContentsDownload. Code 2 takes the cancel path,
	 * 1 opens the item at once, and 0 shows progress and starts watching downloads; any other
	 * value is ignored.
	 */
	final StoreUtils.StartDownloadResultListener downloadResultListener = new StoreUtils.StartDownloadResultListener() {
		@Override
		public void onDownloadResult(int result, MGOnlineContentsListItem item) {
			if (result == 2) {
				handler.sendToast();
			}
			else if (result == 1) {
				handler.sendNextUrl(item.contentsId);
			}
			else if (result == 0) {
				if (isActivityAlive()) {
					if (progressDialog == null) {
						progressDialog = MGDialogManager.createProgressDialog(context);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCancelable(false);
					}
					// Streaming keeps a spinner with a new message. Non-streaming swaps in a
					// horizontal bar from 0 to 100 whose button cancels through
					// progressButtonListener.
					if (streaming) {
						progressDialog.setMessage(context.getString(2131231347));
					} else {
						progressDialog.dismiss();
						progressDialog = MGDialogManager.createProgressDialog(context);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setMax(100);
						progressDialog.setProgress(0);
						progressDialog.setMessage(context.getString(2131231348));
						progressDialog.setButton(context.getString(2131231342), progressButtonListener);
					}
					if (!progressDialog.isShowing()) {
						progressDialog.show();
						MGDialogManager.setWindowWidthToScreenRatio(context, progressDialog.getWindow());
					}
					// Made cancelable only at this point, with cancel routed to cancelDownload.
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(progressCancelListener);

					// The observer is added only while the activity lives; downloadObserver
					// removes itself when the download finishes or fails.
					downloadServiceManager.addObserver(downloadObserver);
				}
			}
		}
	};

	/**
	 * Shared by the enquete menu and the handler's error dialog: cancelling either one reshows the
	 * main dialog.
	 */
	final DialogInterface.OnCancelListener enqueteCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			showMainDialog();
		}
	};


	final DialogInterface.OnClickListener errorOkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			showMainDialog();
		}
	};


	/**
	 * Declining the purchase posts a dismiss, which clears selectedItem and busy, and brings the
	 * main dialog back.
	 */
	final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			handler.sendDismiss();
			if (!mainDialog.isShowing()  &&  isActivityAlive()) {
				mainDialog.show();
			}
		}
	};


	/**
	 * Same outcome as the negative button, for a cancel of the purchase dialog.
	 */
	final DialogInterface.OnCancelListener purchaseCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			handler.sendDismiss();
			if (!mainDialog.isShowing()  &&  isActivityAlive()) {
				mainDialog.show();
			}
		}
	};


	/**
	 * Confirming uses the item that EndFunction$EndFunctionPrepareTask stored, read under the lock
	 * the callbacks use.
	 */
	final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			synchronized (EndFunction.this) {
				purchaseClick(selectedItem, streaming);
			}
		}
	};


	private final MGDialogManager.SingleBtnAlertDlgListener errorDialogEventListener = new MGDialogManager.SingleBtnAlertDlgListener() {
		@Override
		public void onClick() {
			showMainDialog();
		}
	};


	/**
	 * Entry point for the next menu entry and for the retry after authentication.
	 */
	final View.OnClickListener	purchaseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A task is already running, so repeated taps are ignored.
			if (busy)  return;

			if (progressDialog == null) {
				progressDialog = MGDialogManager.createProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
			}
			progressDialog.setMessage(context.getString(2131231346));
			if (!progressDialog.isShowing()  &&  isActivityAlive()) {
				progressDialog.show();
				MGDialogManager.setWindowWidthToScreenRatio(context, progressDialog.getWindow());
			}
			// While the network is still starting, authObserver replays this click after the auth
			// result; busy stays false until then.
			if (networkConnection.isNetworkStarting()) {
				// 認証結果を待ってから再実行する
				networkConnection.addObserver(authObserver);
			} else {
				// The literal target id "next" asks the server for the item that follows
				// contents.contentsId, with sourceName as the base task's contents id; any other
				// target id is checked directly.
				if (dlgInfo.targetId.equals("next")) {
					new EndFunction$NextContentTask(EndFunction.this, context, purchaseManager, sourceName).execute(contents.contentsId);
					busy = true;
				}
				else {
					// 購入可否を確認
					new EndFunction$EndFunctionPrepareTask(EndFunction.this).execute(dlgInfo.targetId);
					busy = true;
				}
			}
		}
	};


	/**
	 * Waits for one AUTH_RESULT notice and unregisters itself. It then retries the click, or posts
	 * a status text when cache mode is on.
	 */
	final Observer authObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			ObserverNotificationInfo nData = (ObserverNotificationInfo) data;
			if (nData.type == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER) {
				if (nData.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.AUTH_RESULT) {
					networkConnection.deleteObserver(this);

					if (!MGConnectionManager.isCacheEnabled())
						purchaseClickListener.onClick(null);
					else
						handler.sendStatusText(context.getString(2131230950));
				}
			}
		}
	};


	public EndFunction(Context context2, ContentsInfo data, boolean isStreamingContent,
			EndFunction$RequestInterface requestCallback,
			MGDatabaseManager databaseManager2,
			MGPurchaseContentsManager purchaseManager2,
			MGDownloadServiceManager downloadServiceManager2,
			MGFileManager fileManager2,
			MGDownloadManager downloadManager2,
			SyncManager syncManager2,
			NetworkConnection networkConnection2,
			EndFunction$EndFunctionDlgInfo endFunctionCallInfo, EndFunction$EnqueteDlgInfo enqueteInfo,
			String sourceName
	) {
		context = context2;
		contents = data;
		streaming = isStreamingContent;
		databaseManager = databaseManager2;
		purchaseManager = purchaseManager2;
		downloadManager = downloadManager2;
		downloadServiceManager = downloadServiceManager2;
		fileManager = fileManager2;
		syncManager = syncManager2;
		networkConnection = networkConnection2;
		dlgInfo = endFunctionCallInfo;
		this.enqueteInfo = enqueteInfo;
		this.requestCallback = requestCallback;
		this.sourceName = sourceName;

		List<String> itemNameList = new ArrayList<String>();
		final List<EndFunction$EndFunctionItem> listenerList = new ArrayList<EndFunction$EndFunctionItem>();

		// The main dialog exists only with a non-empty target id or at least one enquete URL.
		if (    (dlgInfo.targetId != null  &&  !dlgInfo.targetId.equals(""))
				||
				(enqueteInfo.enqueteUrl != null  ||  enqueteInfo.mailUrl != null  ||  enqueteInfo.twitterUrl != null)) {

			// 以降、必ずこの順で表示項目を追加していく必要がある
			// 次へ
			int currentIndex = 0;
			// The next entry appears only if the target id resolves to an online-contents item.
			// For example, with no such item but a mail URL set, the enquete entry takes index 0.
			if (dlgInfo.targetId != null && !dlgInfo.targetId.equals("")) {
				MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(dlgInfo.targetId);
				if (item != null) {
					itemNameList.add(context.getString(2131231340));
					listenerList.add(new EndFunction$EndFunctionItem(currentIndex, EndFunction$EndFunctionItem$ItemType.NEXT, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							purchaseClickListener.onClick(null);
						}
					}));
					currentIndex++;
				}
			}
			// アンケート
			if (enqueteInfo.enqueteUrl != null  ||  enqueteInfo.mailUrl != null  ||  enqueteInfo.twitterUrl != null) {
				// The enquete entry is always last, so currentIndex is not advanced after it.
				itemNameList.add(context.getString(2131231343));
				listenerList.add(new EndFunction$EndFunctionItem(currentIndex, EndFunction$EndFunctionItem$ItemType.ENQUETE, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EndFunction.this.showEnquete();
					}
				}));
			}

			String[] itemNameArray = (String[]) itemNameList.toArray(new String[]{});

			mainDialog = new AlertDialog.Builder(context)
			.setItems(itemNameArray, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The clicked position is offered to each item until one claims it.
					for (EndFunction$EndFunctionItem listener : listenerList) {
						if (listener.handleClick(which)) {
							break;
						}
					}
				}
			})
			.setOnCancelListener(dialogCancelListener)
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					return MGDialogManager.shouldConsumeKey(keyCode);
				}
			})
			.create();
			MGDialogManager.disableBackKey(mainDialog);
			MGDialogManager.registerDialog(mainDialog, context);
			WindowUtil.setFullScreen(mainDialog.getWindow(), true);
		}
		else {
			mainDialog = null;	// この場合は表示してはいけない
		}
	}

	/**
	 * 終了ダイアログを再表示する。
	 */
	void showMainDialog() {
		if (mainDialog != null  &&  isActivityAlive()) {
			mainDialog.show();
		}
	}

	/**
	 * アンケートダイアログを表示する。
	 */
	void showEnquete() {
		// Builds a fresh non-streaming enquete menu on every call; cancelling it reshows the main
		// dialog.
		enquete = new EndFunction$Enquete(context, requestCallback, enqueteInfo, false);
		enquete.setCancelListener(enqueteCancelListener);
		enquete.show();
	}

	/**
	 * コンテンツのダウンロード（ストリーミング時は表示準備）を開始する。
	 */
	void purchaseClick(MGOnlineContentsListItem item, boolean streamingFlag) {
		// item must not be null. The host is notified first. isDlRequired is false when
		// downloadManager already holds the item, and a true return from StoreUtils posts
		// sendNextUrl at once.
		requestCallback.onStartPurchase();

		boolean isDlRequired = !downloadManager.isDownloaded(item.contentsId);

		if (!streamingFlag  &&
				StoreUtils.startContentsDownload(context, item, purchaseManager, databaseManager, syncManager, connectionListener, streamingFlag,
						isDlRequired, false, false, fileManager, downloadResultListener, true, true, true, false)) {
			handler.sendNextUrl(item.contentsId);
		}
		else if (streamingFlag  &&
				StoreUtils.startContentsDownload(context, item, purchaseManager, databaseManager, syncManager, connectionListener, streamingFlag,
						isDlRequired, false, false, fileManager, downloadResultListener, true, true, true, false)) {
			handler.sendNextUrl(item.contentsId);
		}
	}

	/**
	 * 中断通知またはキャンセル要求があれば待機状態を終了させる。
	 * @return	<code>true</code>なら中断した
	 */
	private boolean handleCancel(int notifyCode) {
		boolean aborted = false;
		// Notice code -7, or a pending cancelRequested, counts as a cancellation: the cancel path
		// is posted and the flag is cleared.
		if (notifyCode == -7  ||  cancelRequested) {
			handler.sendToast();
			cancelRequested = false;
			aborted = true;
		}
		return aborted;
	}

	/**
	 * ダイアログを閉じてキャンセルを通知する。
	 */
	void closeEndFunction() {
		// dismissDialogs may leave the dialogs open while busy or while an error shows, but the
		// cancel listener is still told, with mainDialog, which may be null.
		dismissDialogs();
		if (cancelListener != null) {
			cancelListener.onCancel(mainDialog);
		}
	}

	/**
	 * ダウンロードを中断する。すぐに中断できない場合はキャンセル要求を立てて完了を待つ。
	 */
	private void cancelDownload() {
		// Download watching stops first. If cancelDownloading succeeds, the cancel path posts now;
		// otherwise cancelRequested lets the next connection notice finish it, while a spinner
		// that cannot be cancelled waits.
		synchronized (this) {
			if (selectedItem != null) {
				String targetId = selectedItem.contentsId;
				downloadServiceManager.deleteObserver(downloadObserver);
				if (downloadManager.cancelDownloading(targetId)) {
					handler.sendToast();
				}
				else {
					cancelRequested = true;
					if (isActivityAlive()) {
						progressDialog.dismiss();
						progressDialog = MGDialogManager.createProgressDialog(context);
						progressDialog.setMessage(context.getString(2131231353));
						progressDialog.setCancelable(false);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						// Shown through a post, so it appears on a later pass of the handler's
						// loop, after the current callback returns.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (isActivityAlive()) {
									progressDialog.show();
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Passed to StoreUtils.startContentsDownload as the connection listener for the checkout step.
	 */
	final MGTaskManager$ConnectionNotifyListener	connectionListener = new MGTaskManager$ConnectionNotifyListener() {

		@Override
		public boolean onConnectionNotify(int taskID, int notifyCode, String contentsID,
				List valueList) {
			Log.i("PUBLIS", "EndFunctionDlg.OnConnectionNotify()");

			synchronized (EndFunction.this) {
				// Cancellation is checked before the item match, so a pending cancelRequested
				// fires on any notice.
				if (handleCancel(notifyCode)) {
					// 中断した場合は、具体的な処理は行わず、一括で待機状態を終了させる
					Log.e("PUBLIS", "EndFunctionDlg mCheckoutOnConnectionNotify.OnConnectionNotify() Cancel");
				} else if (taskID == 0  &&  contentsID != null  &&
						selectedItem != null  &&  selectedItem.contentsId.equals(contentsID)) {
					// Codes -6 and 5 show a fixed message and then close; -101 takes the cancel
					// path; -100 only requests a close; other nonzero codes go to the error-code
					// dialog; 0 continues through downloadResultListener with code 0.
					if (notifyCode == -6 || notifyCode == 5) {
						EndFunction.this.handler.sendErrorMessage(context.getString(2131231351));
						Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() Fail");
					} else	if (notifyCode == -101) {
						// キャンセルされた時の処理
						Log.e("PUBLIS", "EndFunctionDlg mCheckoutOnConnectionNotify.OnConnectionNotify() InAppBilling Cancel");
						handler.sendToast();
					} else	if (notifyCode == -100) {
						// エラーになった時の処理
						Log.e("PUBLIS", "EndFunctionDlg mCheckoutOnConnectionNotify.OnConnectionNotify() InAppBilling Error");
						handler.sendCloseEnquete();
					} else if (notifyCode != 0) {
						handler.sendErrorCode(notifyCode);
					} else {
						downloadResultListener.onDownloadResult(0, selectedItem);
						Log.i("PUBLIS", "EndFunctionDlg.OnConnectionNotify() done");
					}
				}
			}
			return false;
		}

	};

	/**
	 * Follows the download of selectedItem; notices for other items, or with no item selected, are
	 * ignored.
	 */
	final Observer	downloadObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo) data;

			ObserverNotificationInfo$DownloadingInfo downloadingInfo = notificationInfo.downloadingInfo;
			synchronized (EndFunction.this) {
				if (selectedItem == null  ||  !selectedItem.contentsId.equals(downloadingInfo.contentsId)) {
					return;
				}
				// Streaming opens as soon as a file finishes and downloadManager reports the item
				// downloaded; non-streaming waits for the DOWNLOADED notice with result 0.
				if (streaming  &&
						downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE  &&
						downloadingInfo.result == 0) {
					if (downloadManager.isDownloaded(selectedItem)) {
						downloadServiceManager.deleteObserver(this);
						handler.sendNextUrl(selectedItem.contentsId);
					}
				} else if (!streaming  &&  downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED && downloadingInfo.result == 0) {
					downloadServiceManager.deleteObserver(this);
					handler.sendNextUrl(selectedItem.contentsId);
				} else if (downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED && downloadingInfo.result == -11) {
					downloadServiceManager.deleteObserver(this);
					handler.sendErrorMessage(context.getString(2131231505));
				} else if (downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED && downloadingInfo.result != 0) {
					downloadServiceManager.deleteObserver(this);
					handler.sendErrorCode(downloadingInfo.result);
				} else if (downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADING) {
					// Progress moves only the horizontal bar of the non-streaming dialog, and zero
					// values are skipped.
					if (!streaming  &&  progressDialog.isShowing()  &&  downloadingInfo.progress != 0) {
						progressDialog.setProgress(downloadingInfo.progress);
					}
				}
			}
		}
	};

	/**
	 * Cancelling the main dialog closes the whole end function.
	 */
	private final DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface arg0) {
			closeEndFunction();
		}
	};

	public final void dismissDialogs() {
		// While canDismiss is false, nothing is closed; the purchase and progress dialogs are
		// never touched here.
		if (canDismiss()) {
			if (enquete != null  &&  enquete.isShowing()  &&  isActivityAlive()) {
				enquete.dismiss();
			}
			if (mainDialog != null  &&  mainDialog.isShowing()  &&  isActivityAlive()) {
				mainDialog.dismiss();
			}
		}
	}

	/**
	 *
	 * @return	<code>true</code>なら破棄可能、<code>false</code>なら破棄不可
	 */
	public final boolean canDismiss() {
		boolean result = false;

		if (enquete != null) {
			EndFunction$Enquete.isAvailable();
		}
		// For example, busy false with no error dialog on screen gives true, while a showing error
		// dialog or a running task gives false.
		if ((errorDialog == null  ||  !errorDialog.isShowing())  &&  !busy) {
			result = true;
		}

		return result;
	}


	public final boolean isDialogShowing() {
		// Returns false whenever no main dialog was built, even if another dialog is showing;
		// otherwise any tracked dialog on screen makes it true.
		if (mainDialog == null) {
			return false;
		}

		boolean result = mainDialog.isShowing();
		if (!result  &&  enquete != null) {
			result = enquete.isShowing();
		}
		if (!result  &&  purchaseDialog != null) {
			result = purchaseDialog.isShowing();
		}
		if (!result  &&  progressDialog != null) {
			result = progressDialog.isShowing();
		}

		if (!result  &&  errorDialog != null) {
			result = errorDialog.isShowing();
		}

		return result;
	}

	/**
	 * onResume相当の処理を行う。
	 */
	public final void onResume2() {
		Log.i("PUBLIS", "EndFunctionDlg:onResume()");

		// The main dialog is reshown only when no tracked dialog is up, so a pending purchase,
		// progress or error dialog stays in front.
		if (mainDialog != null  &&  !isDialogShowing()  &&  isActivityAlive()) {
			mainDialog.show();
		}
	}


	/**
	 *
	 * @return	<code>true</code>ならアクティビティの状態は健全、<code>false</code>なら寿命末期
	 */
	final boolean isActivityAlive() {
		// context must be an Activity, or this cast throws.
		return !((Activity)context).isFinishing();
	}


	/**
	 * ダイアログを表示する。<br>
	 * ダイアログがない場合は表示せずキャンセルの処理を行う。
	 */
	public final void showDialog() {
		// Without a main dialog there is nothing to choose, so the host is told to cancel at once;
		// cancelListener must already be set.
		if (mainDialog == null) {
			cancelListener.onCancel(null);
		}
		else if (isActivityAlive()) {
			mainDialog.show();
			MGDialogManager.setWindowWidthToScreenRatio(context, mainDialog.getWindow());
		}
	}


	public final void setCancelListener(DialogInterface.OnCancelListener listener) {
		cancelListener = listener;
	}

	/**
	 * Synchronized on this object, so removals called from different threads run one at a time;
	 * the send methods call it before posting so that only the newest message of a kind waits.
	 */
	synchronized void removeHandlerMessages(int type) {
		if (handler.hasMessages(type)) {
			handler.removeMessages(type);
		}
	}
}
