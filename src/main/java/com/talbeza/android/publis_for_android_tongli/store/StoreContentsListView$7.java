/*
 * Scroll listener for TITLE and AUTHOR lists that keeps the floating header text equal to the
 * header text of the first visible row. Idle scrolling does nothing.
 */
package com.talbeza.android.publis_for_android_tongli.store;

class StoreContentsListView$7 implements StoreListView$StoreListOnScrollListener {
	final StoreContentsListView view;

	StoreContentsListView$7(StoreContentsListView view) {
		this.view = view;
	}

	@Override
	public final void onScrollIdle() {
	}

	@Override
	public final void onScrolled(int firstVisibleItem) {
		if (view.adapter != null) {
			String newHeader = view.adapter.getListItem(firstVisibleItem).getHeaderText();
			if (view.headerTextView.getText() == null || !newHeader.equals(view.headerTextView.getText())) {
				// 変更前と文字列が違った場合のみ 処理する
				view.headerTextView.setText(newHeader);
			}
		}
	}
}
