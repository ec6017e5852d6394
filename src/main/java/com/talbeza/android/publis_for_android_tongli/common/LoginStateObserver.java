/*
 * Observer that shows login state from Integer notifications: 1 gives "Yes" in red and 2 gives
 * "No" in white. Non-Integer data and other values are ignored.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

/**
 * ログイン状態を表示する
 */
class LoginStateObserver implements Observer {
    TextView textView;
    DebugWindow debugWindow;
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Integer) {
            final int id = (Integer) data;
            switch (id) {
                case 1:
                    textView.setText("ログイン状態:Yes");
                    // Passing false treats the logged-in state as not waiting, so it is drawn in
                    // red.
                    DebugWindow.setStatusColor(textView, false);
                    break;
                case 2:
                    textView.setText("ログイン状態:No");
                    DebugWindow.setStatusColor(textView, true);
                    break;
                default:
                    // ログイン状態以外の変化は無視
            }
        }
    }
}
