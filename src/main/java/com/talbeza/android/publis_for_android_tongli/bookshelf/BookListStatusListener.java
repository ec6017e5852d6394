package com.talbeza.android.publis_for_android_tongli.bookshelf;

/**
 * リストの状態を提供するインターフェース
 * このインターフェースをViewに実装して、BookListAdapterに設定する事で
 * Viewと関連づけることができる
 */
interface BookListStatusListener {
    /**
     * 表示されている項目数を返す<br />
     * Viewによってはあまりが出たりもするので、
     * あくまで補助情報として使う
     * @return 表示数
     */
    public int getVisibleCount();

    /**
     * position番目の項目が表示されているかどうかを返す
     * @param position 対象項目のIndex
     * @return true:表示、false:非表示
     */
    public boolean isPositionVisible(int position);

    /**
     * このViewの表示最初項目のIndexを返す
     * @return 最初にヒットする項目のIndex
     */
    public int getFirstVisiblePosition();
}
