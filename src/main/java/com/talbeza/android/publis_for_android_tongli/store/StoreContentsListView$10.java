/*
 * Passes StoreCommon update callbacks on to the list screen. Item and list changes post an adapter
 * refresh, action start and update preparation switch service-manager observation on and off, and
 * a contents update requests the list again.
 */
package com.talbeza.android.publis_for_android_tongli.store;

//StoreCommonからの変更通知を一覧画面に伝える
class StoreContentsListView$10 implements StoreCommon$NotifyUpdateListListener {
	final StoreContentsListView view;

	StoreContentsListView$10(StoreContentsListView view) {
		this.view = view;
	}

	@Override
	public final void onItemUpdated() {
		view.notifyListChanged();
	}

	@Override
	public final void onListChanged() {
		view.notifyListChanged();
	}

	@Override
	public final void onActionStarted() {
		view.observeServiceManager();
	}

	@Override
	public final boolean isUpdating() {
		// Returns the view's detached flag, so this reports true once the screen has left the
		// window.
		return view.detached;
	}

	@Override
	public final void prepareUpdate() {
		view.stopObservingServiceManager();
	}

	@Override
	public final void onContentsUpdated() {
		view.getTopChild();
	}
}
