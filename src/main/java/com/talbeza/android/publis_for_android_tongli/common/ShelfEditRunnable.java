/*
 * Self-rescheduling task that polls the shelf's busy flag, shows "editing" in red or "waiting" in
 * white, and reposts itself on the text view every 200 ms for as long as the view's queue runs it.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfState;

/**
 * 本棚編集処理が進行中かどうかを表示する
 */
class ShelfEditRunnable implements Runnable {
    TextView textView;
    DebugWindow debugWindow;
    @Override
    public void run() {
        // 本棚編集処理が進行中かどうかを表示する
        String str = "本棚編集:" + (ShelfState.isBusy() ? "編集中" : "待機中");
        textView.setText(str);
        DebugWindow.setStatusColor(textView, !ShelfState.isBusy());

        // 200ミリ秒毎に繰り返す
        final long INTERVAL = 200;
        textView.postDelayed(this, INTERVAL);
    }
}
