/*
 * Selection handler for ordinary contents rows. It builds a contents detail child screen for the
 * tapped item and pauses the list adapter only if the child was actually pushed.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

class StoreContentsListView$8 implements StoreListViewAdapter$OnListSelectedListener {
	final StoreContentsListView view;

	StoreContentsListView$8(StoreContentsListView view) {
		this.view = view;
	}

	@Override
	public final void onListSelected(MGOnlineContentsListItem item) {
		view.contentsDetailView = (ContentsDetailView) StoreContentsListView.createChildView(view,
				StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW, item);
		if (view.pushChildView(view.contentsDetailView)) {
			view.pauseAdapter();
		}
	}
}
