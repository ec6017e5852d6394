/*
 * The calls MainActivity makes on tab activities: splash state, registering for the start-up
 * notice, re-selection of the tab, and popping the tab's own back stack. MainActivity repeats that
 * last call while it returns true.
 */
package com.talbeza.android.publis_for_android_tongli.main;

public interface MainActivity$MainActivityInterface {
	void setSplashActive(final boolean aActive);
	boolean registerStartUpNotify(final MainActivity$OnStartUpNotifyInterface aListener);
	void onResumeFromTab();
	boolean popBackStack();
}
