/*
 * Posted to the view's handler when a directory removal ends. It clears removeTask before
 * notifying, so observers see no removal running, then sends the result and drops every removal
 * observer.
 */
package com.talbeza.android.publis_for_android_tongli.store;

class StoreWebView$11$1 implements Runnable {
	final StoreWebView$11 this$0;
	final boolean val$result;

	StoreWebView$11$1(StoreWebView$11 removeTask, boolean result) {
		this$0 = removeTask;
		val$result = result;
	}

	@Override
	public void run() {
		StoreWebView.access$2900(this$0.view);
        this$0.view.removeObservable.setChanged();
        this$0.view.removeObservable.notifyObservers(Boolean.valueOf(val$result));
        this$0.view.removeObservable.deleteObservers();
	}
}
