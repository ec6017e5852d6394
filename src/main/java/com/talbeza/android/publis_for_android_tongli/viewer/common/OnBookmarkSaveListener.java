package com.talbeza.android.publis_for_android_tongli.viewer.common;

/**
 * ブックマークの保存を行うリスナーです。
 */
interface OnBookmarkSaveListener {
	/**
	 * 栞の保存を行います
	 * @param item  保存すべきブックマークです
	 */
	public boolean save(final BookMarkListItem item);

	/**
	 * 栞の保存を行います。インデックスを指定して保存出来ます
	 * @param item  保存すべきブックマークです
	 * @param i     インデックスです
	 */
	public boolean save(final BookMarkListItem item, int i);
}
