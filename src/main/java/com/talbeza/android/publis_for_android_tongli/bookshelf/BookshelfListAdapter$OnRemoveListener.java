package com.talbeza.android.publis_for_android_tongli.bookshelf;

/**
 * 本棚の削除ボタンが押されたことを通知するリスナーのインターフェイス
 */
public interface BookshelfListAdapter$OnRemoveListener
{
    /**
     * 本棚が削除されました.
     * @param index 本棚のインデックス
     */
    public void onRemove(int index);
}
