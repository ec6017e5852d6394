/*
 * Thread factory whose threads each wrap the given task and run at priority 1, the lowest Java
 * thread priority (Thread.MIN_PRIORITY).
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import java.util.concurrent.ThreadFactory;

class ReaderActivity$24 implements ThreadFactory {
	final ReaderActivity activity;

	ReaderActivity$24(ReaderActivity readeractivity) {
		super();
		activity = readeractivity;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setPriority(1);
		return thread;
	}
}
