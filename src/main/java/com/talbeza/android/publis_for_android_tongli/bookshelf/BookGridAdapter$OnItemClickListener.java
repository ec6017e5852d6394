package com.talbeza.android.publis_for_android_tongli.bookshelf;

/**
 * 書籍データを画面上から選択した場合に通知されるイベント
 *
 */
public interface BookGridAdapter$OnItemClickListener {
	/**
	 * 表紙画像又はアイコンを選択
	 * @param contentsId 书籍标识
	 */
	public void onItemClick(String contentsId);
}
