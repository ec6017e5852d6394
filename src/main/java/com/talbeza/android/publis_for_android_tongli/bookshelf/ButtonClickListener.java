/*
 * Forwards a read button click, with the bound book info, to the adapter's OnButtonClickListener,
 * but only while no display mode is set. Clicks in other modes, or with no listener set, do
 * nothing.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.View;

/**
 * ボタンをクリックされたときのリスナ
 */
class ButtonClickListener implements View.OnClickListener {

    final ShelfBookInfo info;
    final BookListAdapter adapter;

    ButtonClickListener(BookListAdapter adapter, ShelfBookInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // 表示モード以外の場合
        if (!adapter.isDisplayModeSet()) {
            // The listener is read at click time, so one set after the row was bound still
            // receives the click.
            if (adapter.buttonClickListener != null) {
                adapter.buttonClickListener.onItemButtonClick(info);
            }
        }
    }
}
