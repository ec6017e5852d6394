/*
 * Shows a progress dialog, starts ContentsFileDeleteAllIntentService, waits for its finish
 * broadcast, and then closes itself half a second later. Back presses and backToRoot are
 * swallowed, so the screen stays up until the broadcast arrives.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.util.ContentsFileDeleteAllIntentService;

public class ContentsFileDeleteAllActivity extends CustomActivity {

	private BroadcastReceiver receiver;
	MGDialogManager dialogManager;
	
	/**
	 * 全削除が終わるまで何もしません
	 * @see CustomActivity#backToRoot()
	 */
	@Override
	public final void backToRoot() {
	}
	
	/**
	 * Left empty so the back key cannot leave while files are being deleted.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogManager = new MGDialogManager(this);
		dialogManager.showProgress(null, this.getString(R.string.DPTV9352_SYNC_PLEASE_WAIT_LABEL), true);
		IntentFilter intentFilter = new IntentFilter();
		// The receiver is registered before the service starts, so a quick finish broadcast is not
		// missed.
		intentFilter.addAction("ContentsFileDeleteAllIntentServiceFinish");
		
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				//すべてのファイルが削除されたので500ms後にActivityを終了させる
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The progress is dismissed before finish() so the dialog does not outlive
						// the activity.
						dialogManager.dismissProgress();
						ContentsFileDeleteAllActivity.this.finish();
					}

				}, 500);
			}
		};
		this.registerReceiver(receiver, intentFilter);
		Intent contentsFileDeleteAllService = new Intent(this, ContentsFileDeleteAllIntentService.class);
		startService(contentsFileDeleteAllService);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate. The receiver stays registered for the
		// activity's whole lifetime.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
