/*
 * A broadcast receiver that passes storage update results on to the MainActivity it was built
 * with. An error result shows the storage message and finishes the activity, and a setting-request
 * result opens the download target settings screen. MainActivity registers it in onResume and
 * unregisters it in onPause.
 */
package com.talbeza.android.publis_for_android_tongli.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MainActivity$CustomReceiver extends BroadcastReceiver {
	final MainActivity activity;

	MainActivity$CustomReceiver(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, Intent intent) {
		// Actions are compared as exact strings, and any other action is ignored.
		if (intent.getAction().equals("com.talbeza.android.publis_for_android_tongliStorageManager.ACTION_STORAGE_UPDATE_RESULT_ERROR")) {
			activity.showStorageErrorAndFinish();
		} else if (intent.getAction().equals("com.talbeza.android.publis_for_android_tongliStorageManager.ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST")) {
			// ダウンロード保存先の設定画面を起動
			activity.openDownloadSettings(context);
		}
	}
}
