package com.talbeza.android.publis_for_android_tongli.bookshelf;

/**
 * 本棚編集が行われたことを通知するためのリスナーのインターフェイス
 */
public interface BookshelfEditView$OnEditListener
{
    /**
     * 本棚が編集されたことを通知します(本棚編集用View).
     * @param bookshelf Bookshelf
     * @param isAdd boolean : 本棚の追加操作から呼ばれた場合はtrue
     * @return boolean
     */
    public boolean onEdit(Bookshelf bookshelf, boolean isAdd);
}
