package com.talbeza.android.publis_for_android_tongli.store;

/**
 * ListViewのステータスを取得するリスナー
 * Adapterへ渡す
 */
public interface StoreListView$ListViewStatusListener {
    /** スクロール中かチェックするメソッド */
    public boolean isScrolling();
    /** 先頭の位置 */
    public int getFirstVisiblePosition();
    /** 表示されている要素の数 */
    public int getChildCount();
}
