/*
 * A timer task whose run kills the current process, found by its own process id.
 */
package com.talbeza.android.publis_for_android_tongli.main;

import java.util.TimerTask;

class MainActivity$4 extends TimerTask {
	@Override
	public void run() {
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
}
