/*
 * Base activity that ties each screen to application-wide services. On create it registers two
 * observers: network notifications open a connection dialog, and account notifications carrying an
 * Integer unwind the screen with backToRoot. On destroy it removes both observers and dismisses
 * this activity's dialogs. Each resume first checks that authentication and storage allow the
 * screen to stay, and finishes it if not. Otherwise it registers a storage-result receiver, an
 * event receiver and a delayed key-enable task, and onPause takes all three down again, so they
 * live only between resume and pause.
 */
package com.talbeza.android.publis_for_android_tongli.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.common.DebugUtils;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager$StorageUpdateResult;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.content.CustomEventReceiver;
import com.talbeza.android.publis_for_android_tongli.content.CustomEventReceiverService;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$MainActivityInterface;
import com.talbeza.android.util.ScreenShotUtil$ScreenShotProtectListener;

import java.util.Observable;
import java.util.Observer;

/**
 * アプリ内の基底となるActivityクラス<br>
 * すべてのActivityは、このクラスを継承して作成すること
 */
public class CustomActivity extends Activity {
	private ScreenShotUtil$ScreenShotProtectListener				screenShotListener	= null;
	
	/**
	 *  trueの場合のみ、onResume時に認証待ち状態を確認し、該当すればActivityを終了する
	 */
	public volatile boolean							storageCheckEnabled	= true;
	
	/**
	 * Both are fetched from the application in onCreate and are used only to pass to
	 * DebugUtils.handleKeyEvent for keys the normal dispatch leaves unhandled.
	 */
	private MGPurchaseContentsManager				purchaseManager		= null;
	private NetworkConnection						networkConnection	= null;
	private CustomEventReceiver						eventReceiver		= null;
	/**
	 * Non-null only between a successful onResume and the next onPause, which unregisters it and
	 * sets it back to null.
	 */
	private BroadcastReceiver						resultReceiver;
	/* onResumeから少し待ってからキー入力を受け付ける */
	boolean											readyForKeys		= false;
	private final Handler							handler				= new Handler();
	/**
	 * Posted 300 ms after each resume and removed in onPause, so a task still pending cannot
	 * reopen key input on a paused screen.
	 */
	private final Runnable							enableKeysTask		= new Runnable() {
																			@Override
																			public void run() {
																				readyForKeys = true;
																			}
																		};

	/**
	 * MainActivity$MainActivityInterfaceを実装したActivityなら，戻れなくなるまでバックキーを送り、最初の画面まで戻す．<br>
	 * それ以外のActivityなら，Activityを終了する。
	 */
	public void backToRoot() {
		// popBackStack returns false once nothing is left to pop. Each true result is followed by
		// a synthetic back down/up pair sent straight to onKeyDown/onKeyUp, which bypasses the
		// readyForKeys gate in dispatchKeyEvent.
		if (this instanceof MainActivity$MainActivityInterface) {
			MainActivity$MainActivityInterface mai = (MainActivity$MainActivityInterface) this;
			/* MainActivityのスタックを消す */
			while (true) {
				if (!mai.popBackStack()) {
					break; // 戻り終わった
				}
				/* 親Activityに戻る */
				this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				this.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		}else{
			finish();
		}
	}
	
	private final Observer networkObserver = new Observer() {
		@Override
		public void update(Observable arg0, Object arg1) {
			// Expects the notification argument to be an ObserverNotificationInfo; its connection
			// info decides which dialog is shown for this activity.
			ObserverNotificationInfo info = (ObserverNotificationInfo) arg1;
			MGDialogManager.showDialogForConnectionInfo(CustomActivity.this, info.networkConnectionInfo);
		}
	};
	
	private final Observer exitObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			// Only Integer payloads unwind the screen; any other payload from the account manager
			// is ignored.
			if (data instanceof Integer) {
				backToRoot();
			}
		}
	};
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Until readyForKeys is set, every key is reported as consumed without being dispatched.
		// After that, keys handled by the normal dispatch return true, and only unhandled ones
		// reach DebugUtils. For example, a key pressed 100 ms after resume is swallowed.
		return readyForKeys && !super.dispatchKeyEvent(event) ? DebugUtils.handleKeyEvent(this, purchaseManager, networkConnection, event) : true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both observers are added here and must be removed in onDestroy, or the application-level
		// observables would keep referencing this finished activity.
		PBApplication app = (PBApplication) getApplication();
		app.getNetworkConnection().addObserver(networkObserver);
		purchaseManager = app.getPurchaseContentsManager();
		networkConnection = app.getNetworkConnection();
		app.getAccountManager().addObserver(exitObserver);
	}
	
	@Override
	protected void onDestroy() {
		PBApplication app = (PBApplication) getApplication();
		app.getNetworkConnection().deleteObserver(networkObserver);
		app.getAccountManager().deleteObserver(exitObserver);
		// Dialogs created for this context are dismissed before the superclass tears the activity
		// down.
		MGDialogManager.dismissDialogsForContext(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// The pending enable task is cancelled and the gate is closed before pausing, so keys stay
		// blocked until the next resume plus 300 ms.
		this.handler.removeCallbacks(enableKeysTask);
		this.readyForKeys = false;
		super.onPause();
		if (resultReceiver != null) {
			unregisterReceiver(resultReceiver);
			resultReceiver = null;
		}
		if (eventReceiver != null) {
			eventReceiver.unregister();
			eventReceiver = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PBApplication app = (PBApplication) this.getApplication();
		
		/*
		 * 認証待ちのとき、終了させる
		 */
		if (storageCheckEnabled && app.isAuthPending()) {
			// Returning right after finish skips all receiver registration, so onPause finds both
			// receivers null.
			this.finish();
			return;
		}
		
		/*
		 * ストレージ状態を更新し、結果に応じて終了させる
		 */
		MGFileManager$StorageUpdateResult result = app.getFileManager().updateStorage(false);
		// updateStorage(false) is evaluated on every resume; ERROR means storage cannot be
		// reached, and the screen closes.
		if (result == MGFileManager$StorageUpdateResult.ERROR) {
			/*
			 * ストレージへのアクセスが不可能な場合は終了させる
			 */
			this.finish();
			return;
		}
		// SETTING_REQUEST closes every activity except one implementing MainActivity$MainActivityInterface.
		if (result == MGFileManager$StorageUpdateResult.SETTING_REQUEST && !(this instanceof MainActivity$MainActivityInterface)) {
			this.finish();
			return;
		}
		
		/*
		 * ストレージ状態の更新結果を受信する
		 */
		resultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Applies the same ERROR and SETTING_REQUEST rules as the resume checks, but to
				// storage results broadcast while the screen is in the foreground.
				if (intent.getAction().equals("com.talbeza.android.publis_for_android_tongliStorageManager.ACTION_STORAGE_UPDATE_RESULT_ERROR")) {
					CustomActivity.this.finish();
				} else {
					if (intent.getAction().equals("com.talbeza.android.publis_for_android_tongliStorageManager.ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST") && !(context instanceof MainActivity$MainActivityInterface)) {
						CustomActivity.this.finish();
					}
				}
			}
		};
		// The filter comes from MGFileManager, so it covers the storage-result actions tested in
		// onReceive; the matching unregister is in onPause.
		registerReceiver(resultReceiver, MGFileManager.getStorageIntentFilter());
		// Keys stay ignored for 300 ms after each resume.
		this.handler.postDelayed(enableKeysTask, 300);
		// A fresh event receiver is created on each resume, and onPause unregisters and drops it,
		// so at most one is registered at a time.
		this.eventReceiver = new CustomEventReceiver(this, app.getDatabaseManager(), app.getAccountManager());
		this.eventReceiver.register();
		CustomEventReceiverService.onActivityResumed();
	}
}
