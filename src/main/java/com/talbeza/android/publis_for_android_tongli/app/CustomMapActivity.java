/*
 * Base for map screens. It reports that no route is shown, dismisses this context's dialogs on
 * destroy, and keeps one registered CustomEventReceiver between each resume and the following
 * pause.
 */
package com.talbeza.android.publis_for_android_tongli.app;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.content.CustomEventReceiver;
import com.google.android.maps.MapActivity;

/**
 * 地図表示関連のActivityクラス<br>
 * すべてのMapActivityは、このクラスを継承して作成すること
 */

public class CustomMapActivity extends MapActivity {
	private CustomEventReceiver	eventReceiver	= null;

	/**
	 * ルート情報は表示しないので常にfalseを返す
	 */
	protected boolean isRouteDisplayed() {
		// MapActivity requires this answer; it is constant because these screens never draw
		// routes.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Dialogs belonging to this context are dismissed before the map activity is torn down.
		MGDialogManager.dismissDialogsForContext(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (eventReceiver != null) {
			eventReceiver.unregister();
			eventReceiver = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		PBApplication app = (PBApplication) this.getApplication();
		// A new receiver is built from the application's database and account managers on every
		// resume; onPause unregisters it and clears the field.
		eventReceiver = new CustomEventReceiver(this, app.getDatabaseManager(), app.getAccountManager());
		eventReceiver.register();
	}
}
