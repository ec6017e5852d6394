/*
 * Behaves like ButtonClickListener, but adapter and info are plain fields that must be assigned
 * before the first click.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.View;

/**
 * ボタンをクリックされたときのリスナ
 */
class ButtonClickListenerAlt implements View.OnClickListener {

    ShelfBookInfo info;
    BookListAdapter adapter;

    @Override
    public void onClick(View v) {
        // 表示モード以外の場合
        if (!adapter.isDisplayModeSet()) {
            if (adapter.buttonClickListener != null) {
                adapter.buttonClickListener.onItemButtonClick(info);
            }
        }
    }
}
