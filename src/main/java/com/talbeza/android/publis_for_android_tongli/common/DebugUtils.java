/*
 * Debug helpers that act only while debugEnabled is true: one puts a message into DebugWindow, the
 * other maps volume keys to toggling that window or starting a contents-list refresh.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

public class DebugUtils {
	private static boolean debugEnabled = false;
	public static String defaultMessage = "Error";

	private DebugUtils() {

	}

	public static void showDebugToast(String message) {
		if (debugEnabled == false) {
			return;
		}
		final String text;
		if (message == null) {
			// A null message falls back to defaultMessage.
			text = defaultMessage;
		} else {
			text = message;
		}
		// Posting to the main looper lets callers on any thread update the window.
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run() {
				DebugWindow.getInstance().setServerResponseText(text);
			}});
	}

	public static boolean handleKeyEvent(Activity activity, MGPurchaseContentsManager purchaseContentsManager, NetworkConnection networkConnection, KeyEvent keyEvent) {
		boolean ret = false;
		if (debugEnabled == false) {
			return false;
		}
		// Both key down and key up are consumed, but the action runs only on key up, so one press
		// acts once.
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				&& DebugWindow.getInstance() != null) {
			if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
				DebugWindow.getInstance().toggleVisibility();
			}
			ret = true;
		} else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
				// While a refresh is in progress this only shows a toast and starts nothing.
				if (purchaseContentsManager.isContentsListUpdating()) {
					Toast.makeText(activity, "list.json\u306f\u53d6\u5f97\u4e2d\u3067\u3059", Toast.LENGTH_SHORT).show();
					return true;
				}
				networkConnection.unlockConnection();
				networkConnection.requestContentsUpdate();
				Toast.makeText(activity, "list.json\u53d6\u5f97\u3092\u958b\u59cb\u3057\u307e\u3057\u305f", Toast.LENGTH_SHORT).show();
			}
			ret = true;
		}
		return ret;
	}

}
