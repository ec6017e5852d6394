/*
 * Receives the built list from StoreContentsArrayListCreater. While the screen is attached and has
 * a creator, it cancels further creator work and posts a task that binds the list on the UI
 * thread.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.List;

class StoreContentsListView$6 implements StoreActivity.ContentsListCreatedListener {
	final StoreContentsListView view;

	StoreContentsListView$6(StoreContentsListView view) {
		this.view = view;
	}

	@Override
	public final void onContentsListCreated(StoreContentsArrayListCreater$ListCreateType type, List listData) {
		if (!view.detached && view.listCreater != null) {
			view.listCreater.cancel();
			view.uiHandler.post(new StoreContentsListView$6$1(this, listData, type));
		}
	}
}
