/*
 * Carries everything needed to rebuild a cover-load request for one cell. It unregisters itself
 * from the item and the adapter map on the first matching notification, then hands the retry to
 * the UI handler. The retry runs through BookGridAdapter$CoverLoadingObserver$1.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

import java.util.Observable;
import java.util.Observer;

/**
 * 書籍カバーのロード完了を受け取るオブザーバクラス。
 * ロード完了時に対象のラインが表示中であれば、カバー画像のロードを再要求する
 *
 */
class BookGridAdapter$CoverLoadingObserver implements Observer {
	final Bookshelf bookshelf;
	final MGOnlineContentsListItem item;
	final BookGridLineView lineView;
	final int index;
	final BookItemObserver observer;
	final int column;
	/**
	 * Holds the shelf flags value that BookGridAdapter$3 receives as coverIndex, not a column or
	 * line.
	 */
	final int viewType;
	final BookGridAdapter adapter;

	public BookGridAdapter$CoverLoadingObserver(BookGridAdapter adapter, MGOnlineContentsListItem item, BookGridLineView lineView, int index, BookItemObserver observer, int column, int viewType) {
		this.adapter = adapter;
		this.bookshelf = adapter.bookshelf;
		this.item = item;
		this.lineView = lineView;
		this.index = index;
		this.observer = observer;
		this.column = column;
		this.viewType = viewType;
	}
		
	@Override
	public void update(Observable observable, Object data) {
		// data is expected to be the content id String. Notifications for other ids leave the
		// observer registered.
		if (((String) data).equals(item.getContentsId())) {
			item.removeCoverObserver(this);
			adapter.removeObserver(item.contentsId);
			// The re-request runs later on the handler's thread, not inside the notification call.
			adapter.handler.post(new BookGridAdapter$CoverLoadingObserver$1(this));
		}
	}
}
