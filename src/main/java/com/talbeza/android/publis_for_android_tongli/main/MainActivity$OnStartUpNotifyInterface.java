/*
 * The callback a tab activity fires when it has started up. MainActivity uses it to end the splash
 * screen and to try the pending URI.
 */
package com.talbeza.android.publis_for_android_tongli.main;

public interface MainActivity$OnStartUpNotifyInterface {
	void onStartUp();
}
