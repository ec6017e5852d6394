/*
 * Posted to the view's handler when a copy ends. It clears copyTask, sends the Boolean result to
 * every copy observer, then removes them all, so each observer fires once.
 */
package com.talbeza.android.publis_for_android_tongli.store;

class StoreWebView$10$2 implements Runnable {
	final StoreWebView$10 this$0;
	final boolean val$result;

	StoreWebView$10$2(StoreWebView$10 copyTask, boolean result) {
		this$0 = copyTask;
		val$result = result;
	}

	@Override
	public void run() {
		StoreWebView.access$2600(this$0.view);
        this$0.view.copyObservable.setChanged();
        this$0.view.copyObservable.notifyObservers(Boolean.valueOf(val$result));
        this$0.view.copyObservable.deleteObservers();
	}
}
