/*
 * Posted by notifyListChanged to refresh the adapter on the UI thread. It does nothing before the
 * first list has created an adapter.
 */
package com.talbeza.android.publis_for_android_tongli.store;

// ListViewの adapter の notifyDataSetChanged() 用。
class StoreContentsListView$5 implements Runnable {
	final StoreContentsListView view;

	StoreContentsListView$5(StoreContentsListView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (view.adapter != null) {
			view.adapter.notifyDataSetChanged();
		}
	}
}
