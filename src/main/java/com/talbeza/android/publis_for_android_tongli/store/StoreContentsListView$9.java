/*
 * Selection handler for title and author rows. It builds a series/author contents list child for
 * the tapped item, in SERIES_LIST mode, and pauses the adapter only if the child was actually
 * pushed.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

class StoreContentsListView$9 implements StoreListViewAdapter$OnListSelectedListener {
	final StoreContentsListView view;

	StoreContentsListView$9(StoreContentsListView view) {
		this.view = view;
	}

	@Override
	public final void onListSelected(MGOnlineContentsListItem item) {
		view.seriesAuthorListView = (SeriesAuthorListView) StoreContentsListView.createChildView(view,
				StoreConfig$StoreScreenType.SERIES_AUTHOR_CONTENTS_LIST_VIEW, item);
		if (view.pushChildView(view.seriesAuthorListView)) {
			view.pauseAdapter();
		}
	}
}
