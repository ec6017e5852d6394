/*
 * Runs the sign-in and sign-out work when notified with 1 or 2. Before and after each step it
 * stores a ProcessState ordinal in Config, so processCurrentState can re-run a step that was left
 * at STARTED when the app starts again. Sign-in resets the purchase-contents connection, then
 * SignInEventIndicator follows contents-list notifications to show a toast and request a content
 * sync. Sign-out clears contents, bookshelf history and sync intervals, then watches for a
 * completed contents list to request a main-shelf sync. It also launches
 * ContentsFileDeleteAllActivity and restarts the network connection when the delete-all broadcast
 * arrives.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.bookshelf.BookshelfDB;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ContentsListReceivedInfo;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * アカウント認証状態の変更によるビジネスロジックを担うクラス。
 */
public class AccountAuthEventObserver implements Observer {
	private final WeakReference contextRef;
	NetworkConnection networkConnection;
	final SyncManager syncManager;
	final MGPurchaseContentsManager purchaseContentsManager;
	
	/**
	 * Stored in Config by ordinal, so reordering or inserting constants changes how saved values
	 * are read back.
	 */
	enum ProcessState {	
		STARTED_SIGNIN_PROCESS, 
		FINISHED_SIGNIN_PROCESS, 
		STARTED_SIGNOUT_PROCESS, 
		FINISHED_SIGNOUT_PROCESS;
		
		//値からこのクラスのインスタンスを取得します。
		protected static ProcessState fromOrdinal(int ordinal){
			// Linear search over values(). An ordinal outside 0..3, such as a stored 4, throws
			// IllegalArgumentException instead of returning null.
			for (ProcessState p : ProcessState.values()) {
				if (p.ordinal() == ordinal) return p;
			}
			throw new IllegalArgumentException("AccountAuthEventObserver#ProcessState:" + Integer.toString(ordinal) + "is illegal value.");
		}
	}

	public AccountAuthEventObserver(Context context, NetworkConnection networkConnection, SyncManager syncManager, MGPurchaseContentsManager purchaseContentsManager){
		this.networkConnection = networkConnection;
		this.syncManager = syncManager;
		this.purchaseContentsManager = purchaseContentsManager;
		contextRef = new WeakReference(context.getApplicationContext());
	}
	
	//状態変更の保存処理
	private static void saveProcessState(ProcessState snapshot){	
		Config config = Config.getInstance();
		// The state goes under the key AccountAuthProcessMediatorState as the enum ordinal. A
		// failing save is only logged and does not stop the caller.
		config.setInteger("AccountAuthProcessMediatorState", snapshot.ordinal());		
		try{
			config.save();
		}catch(FileNotFoundException e){
			logException(e);
		}catch(IOException e){
			logException(e);
		}
	}

	//例外スタックトレース表示
	private static void logException(Exception exception){
		// Null is ignored, and a null message is logged as empty, for example
		// "java.io.IOException:".
		if(exception == null) return;
		
		String message = exception.getMessage();
		if(message == null){
			message = "";
		}
		Log.e("PUBLIS", String.format("%s:%s", exception.getClass().getName(), message));
		exception.printStackTrace();
	}

	static ProcessState getProcessState(){
		Config config = Config.getInstance();
		// With no stored value the default is FINISHED_SIGNOUT_PROCESS, so processCurrentState
		// does nothing on a first run.
		return ProcessState.fromOrdinal(config.getInteger("AccountAuthProcessMediatorState", ProcessState.FINISHED_SIGNOUT_PROCESS.ordinal()));
	}
	
	/**
	 * Created once per sign-in. start registers a one-shot listener for the first started
	 * contents-list notification. showSignInToast adds a second listener that follows the list to
	 * completion.
	 */
	static class SignInEventIndicator{
		final AccountAuthEventObserver observer;
		final MGPurchaseContentsManager purchaseContentsManager;
		
		/**
		 * @param observer AccountAuthEventObserver
		 * @param purchaseContentsManager MGPurchaseContentsManager
		 */
		public SignInEventIndicator(AccountAuthEventObserver observer, MGPurchaseContentsManager purchaseContentsManager){
			this.observer = observer;
			this.purchaseContentsManager = purchaseContentsManager;
		}
		
		final void showSignInToast(){
			Context context = observer.getContext();
			// With no live context, neither the toast nor the completion listener is set up, so no
			// content sync is requested from here.
			if(context != null){
				Toast.makeText(context, R.string.DP2091_SYNC_CONTINUING_LABEL, Toast.LENGTH_LONG).show();
				
				purchaseContentsManager.addObserver(new Observer(){					
					@Override
					public void update(Observable observable, Object data) {
						// The listener unregisters itself once the stored state is no longer
						// FINISHED_SIGNIN_PROCESS. The current notification is still processed
						// below.
						if(getProcessState() != ProcessState.FINISHED_SIGNIN_PROCESS ){
							purchaseContentsManager.deleteObserver(this);
						}
						
						// Casts without a type check, so every notification sent through
						// purchaseContentsManager must carry an ObserverNotificationInfo.
						ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo)data;
						if(notificationInfo.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
							ObserverNotificationInfo$ContentsListReceivedInfo contentsListReceivedInfo = notificationInfo.contentsListInfo;
							
							// Notifications that are not completed are ignored and keep the listener
							// registered.
							if (!contentsListReceivedInfo.completed) {
								return;
							}
							
							//結果コード7の場合のみ監視を続けます
							if(contentsListReceivedInfo.status != 7) {
								purchaseContentsManager.deleteObserver(this);
							}
							
							// Only status 0 requests a content sync; any other status except 7 just
							// ends the watch.
							if(contentsListReceivedInfo.status == 0) {
								observer.syncManager.requestSync(SyncConfig$SyncType.CONTENT);
							}
						}
					}
					
				});
			}
		}
		
		public final void start(){
			// One-shot listener: on a contents-list notification with started set, it shows the
			// toast and unregisters. Notifications of other types leave it registered.
			purchaseContentsManager.addObserver(new Observer(){
				@Override
				public void update(Observable observable, final Object data) {
					ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo)data;
					
					if(notificationInfo.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
						ObserverNotificationInfo$ContentsListReceivedInfo contentsListReceivedInfo = notificationInfo.contentsListInfo;
						
						if (!contentsListReceivedInfo.started) {
							return;
						}
						
						showSignInToast();
						purchaseContentsManager.deleteObserver(this);
					}
				}
			});
			
			// Covers an update already running when the listener was added, whose started
			// notification has already passed.
			if(purchaseContentsManager.isContentsListUpdating()){
				showSignInToast();
			}
		}
	}
	
	/**
	 * Returns the application context only while the weak reference is still set and not enqueued;
	 * otherwise it returns null. Callers check for null before showing UI or starting activities.
	 */
	final Context getContext(){
		Context result = null;
		
		Context context = (Context)contextRef.get();
		
		//生存確認
		if(context != null){
			//GC確認
			if(!contextRef.isEnqueued()){
				result = context;
			}
		}
		
		return result;
	}

	/**
	 * 保存された処理状態が開始中のままであれば、その処理を再実行します。
	 */
	public final void processCurrentState(){
		AccountAuthEventObserver.ProcessState mediatorState = AccountAuthEventObserver.getProcessState();
		// Only the two STARTED states trigger work. A FINISHED state means the last step
		// completed, so nothing is re-run.
		if(mediatorState == AccountAuthEventObserver.ProcessState.STARTED_SIGNIN_PROCESS){
			handleSignIn();
		}else if(mediatorState == AccountAuthEventObserver.ProcessState.STARTED_SIGNOUT_PROCESS){
			handleSignOut();
		}
	}
	
	/**
	 * サインイン成功時のビジネスロジック。
	 */
	private void handleSignIn(){
		// STARTED is saved before any work, so if the process dies midway, processCurrentState
		// runs handleSignIn again.
		saveProcessState(ProcessState.STARTED_SIGNIN_PROCESS);
		Log.i("PUBLIS", "AccountAuthEventObserver#changedToSignIn() start");
		//MGPurchaseContentsManagerに関わる現在のタスクをストップします
		purchaseContentsManager.resetConnection();
		
		// FINISHED must be stored before the indicator starts, because its completion listener
		// removes itself under any other state.
		saveProcessState(ProcessState.FINISHED_SIGNIN_PROCESS);
		new SignInEventIndicator(this, purchaseContentsManager).start();
		Log.i("PUBLIS", "AccountAuthEventObserver#changedToSignIn() end");
	}

	/**
	 * サインアウト成功時の処理
	 */
	private void handleSignOut(){
		// Saved first so that processCurrentState repeats an interrupted sign-out.
		saveProcessState(ProcessState.STARTED_SIGNOUT_PROCESS);
		Log.i("PUBLIS", "AccountAuthEventObserver#changedToSignOut() start");
		purchaseContentsManager.clearAllContents();
		BookshelfDB.reload();
		BookshelfDB.resetSynchronizationHistory();
		
		syncManager.resetInterval(SyncConfig$SyncType.CONTENT);
		syncManager.resetInterval(SyncConfig$SyncType.MAIN_SHELF);
		// Recorded before the listener below is added, since that listener unregisters itself
		// unless the state is FINISHED_SIGNOUT_PROCESS.
		saveProcessState(ProcessState.FINISHED_SIGNOUT_PROCESS);
		
		//コンテンツリスト受信の通知を監視し、成功時にメイン本棚の同期を開始します
		purchaseContentsManager.addObserver(new Observer(){
			@Override
			public void update(Observable observable, Object data) {
				// Same self-removal rule as the sign-in listener, keyed on
				// FINISHED_SIGNOUT_PROCESS.
				if(getProcessState() != ProcessState.FINISHED_SIGNOUT_PROCESS){
					purchaseContentsManager.deleteObserver(this);
				}
				ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo)data;
				
				if(notificationInfo.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER){
					ObserverNotificationInfo$ContentsListReceivedInfo contentsListReceivedInfo = notificationInfo.contentsListInfo;
					// Any completed notification ends the watch; the main shelf sync is requested
					// only when status is 0.
					if(contentsListReceivedInfo.completed) {
						purchaseContentsManager.deleteObserver(this);
						
						if(contentsListReceivedInfo.status == 0) {
							syncManager.requestSync(SyncConfig$SyncType.MAIN_SHELF);
						}
					}
				}
			}
		});
		
		MGDialogManager.cancelCancelableDialogs();

		//コンテンツの実ファイルを削除します
		Context context = getContext();
		// Without a live context, the file deletion, the network restart receiver and the end log
		// line are all skipped.
		if(context != null){
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Triggered by the same ContentsFileDeleteAllIntentServiceFinish action that
					// ContentsFileDeleteAllActivity waits for.
					networkConnection.restartNetworkConnection();
				}
			};
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("ContentsFileDeleteAllIntentServiceFinish");
			context.registerReceiver(receiver, intentFilter);
			
			Intent allDeletedContents = new Intent(context, ContentsFileDeleteAllActivity.class);
			//Activity以外のContextから起動するためFLAG_ACTIVITY_NEW_TASKを設定します
			allDeletedContents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(allDeletedContents);
			Log.i("PUBLIS", "AccountAuthEventObserver#changedToSignOut() end");
		}
	}

	@Override
	public void finalize() throws Throwable {
		networkConnection = null;
		super.finalize();
	}
	
	/**
	 * サインイン(1)/サインアウト(2)が行われたことを検知した場合にビジネスロジックを実行します。
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Non-Integer data and values other than 1 or 2 are ignored. For example, 3 or the String
		// "1" does nothing.
		if(data instanceof Integer){
			int state = Integer.parseInt(data.toString());
			if(state == 1) {
				handleSignIn();
			}else if(state == 2) {
				handleSignOut();
			}
		}
	}
}
