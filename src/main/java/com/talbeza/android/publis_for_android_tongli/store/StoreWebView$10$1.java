/*
 * Wraps an AsyncTask as the Cancellable handed to the file copy in StoreWebView$10.
 * isTaskCancelled returns the wrapped task's isCancelled state, so cancelling the task shows
 * through it.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.os.AsyncTask;

import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$Cancellable;

class StoreWebView$10$1 implements MGTaskManager$Cancellable {
	final StoreWebView$10 this$0;
	@SuppressWarnings("rawtypes")
	final AsyncTask task;

	@SuppressWarnings("rawtypes")
	StoreWebView$10$1(StoreWebView$10 copyTask, AsyncTask task) {
		this$0 = copyTask;
		this.task = task;
	}

	@Override
	public final boolean isTaskCancelled() {
		return task.isCancelled();
	}
}
