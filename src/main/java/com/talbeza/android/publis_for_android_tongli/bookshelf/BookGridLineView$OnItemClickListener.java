/*
 * Callback a grid cell uses to report a tap with its book's content id.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

public interface BookGridLineView$OnItemClickListener {
	/**
	 * 表紙画像又はアイコンを選択
	 * @param contentsId 选择对象的书籍标识
	 */
	public void onItemClick(String contentsId);
}
