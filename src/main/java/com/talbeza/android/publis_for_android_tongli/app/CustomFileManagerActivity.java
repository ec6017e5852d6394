/*
 * Adapts the external file-manager activity to the app's lifecycle rules. Between resume and pause
 * it keeps one registered CustomEventReceiver built from the application's database and account
 * managers, and on destroy it dismisses dialogs tied to this context.
 */
package com.talbeza.android.publis_for_android_tongli.app;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.content.CustomEventReceiver;

import org.openintents.filemanager.FileManagerActivity;

/**
 * ファイルマネージャを処理する{@link FileManagerActivity}のstub<br>
 * すべてのactivityは、{@link CustomActivity}から継承すること
 */
public class CustomFileManagerActivity extends FileManagerActivity {
	/**
	 * Set in onResume and cleared in onPause, so it is non-null only while the activity is in the
	 * foreground.
	 */
	private CustomEventReceiver	eventReceiver	= null;
	
	@Override
	public void onDestroy() {
		MGDialogManager.dismissDialogsForContext(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The null check keeps a pause that was not preceded by a resume from failing.
		if (eventReceiver != null) {
			eventReceiver.unregister();
			eventReceiver = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PBApplication app = (PBApplication) this.getApplication();
		this.eventReceiver = new CustomEventReceiver(this, app.getDatabaseManager(), app.getAccountManager());
		this.eventReceiver.register();
	}
}
