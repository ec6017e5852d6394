/*
 * Base for settings screens. It keeps one CustomEventReceiver registered from each resume to the
 * following pause, and dismisses dialogs tied to this context before destruction.
 */
package com.talbeza.android.publis_for_android_tongli.app;

import android.preference.PreferenceActivity;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.content.CustomEventReceiver;

/**
 * 環境設定関連のActivityクラス<br>
 * すべてのPreferenceActivityは、このクラスを継承して作成すること。
 *
 */
public class CustomPreferenceActivity extends PreferenceActivity {
	private CustomEventReceiver	eventReceiver	= null;

	@Override
	protected void onDestroy() {
		// Dialogs are dismissed before the superclass destroys the activity.
		MGDialogManager.dismissDialogsForContext(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (eventReceiver != null) {
			eventReceiver.unregister();
			eventReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PBApplication app = (PBApplication) this.getApplication();
		// Registered on every resume and unregistered in onPause, so no receiver stays registered
		// while the screen is in the background.
		eventReceiver = new CustomEventReceiver(this, app.getDatabaseManager(), app.getAccountManager());
		eventReceiver.register();
	}
}
