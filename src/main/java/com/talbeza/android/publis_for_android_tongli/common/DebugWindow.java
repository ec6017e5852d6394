/*
 * Debug overlay for sync, network, login and server-response status. The static helpers build a
 * header plus "syncing" or "waiting" and colour it red or white, and the observer classes in this
 * package call them on their own text views. toggleVisibility attaches or detaches the root view
 * through the WindowManager, and the visible flag records which of the two it did last.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.graphics.Color;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * デバッグ用のWindow
 * 同期処理などの状態を表示する
 */
public class DebugWindow {
    /**
     * Starts null, and getInstance returns whatever it holds.
     */
    private static DebugWindow             instance      = null;

    private ViewGroup                      rootView;
    private WindowManager                  windowManager;
    MGPurchaseContentsManager              contentsManager;
    private WindowManager.LayoutParams     layoutParams;
    private TextView                       statusView;

    private boolean     visible;

    public static DebugWindow   getInstance() {
        return instance;
    }

    /**
     * 同期処理実行状況を表示する
     * 待機中・同期中のステータスを表示する
     * @param textView 表示対象テキストビュー
     * @param header 表示文字列ヘッダー
     * @param isSyncing 同期中であればtrue
     */
    static void setSyncStatusText(TextView textView, String header, boolean isSyncing) {
        textView.setText(header + (isSyncing ? "同期中" : "待機中"));
        // Waiting is the inverse of syncing, so syncing shows red and waiting shows white.
        setStatusColor(textView, !isSyncing);
    }

    /**
     * 表示色を設定する（待機中は白、それ以外は赤）
     */
    static void setStatusColor(TextView textView, boolean isWaiting) {
        if (isWaiting) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(Color.RED);
        }
    }

    /**
     * サーバーのレスポンスを表示する
     */
    final void setServerResponseText(final String msg) {
        final String text = "サーバレスポンス:" + msg;
        statusView.setText(text);
    }

    /** デバッグウィンドウを表示もしくは非表示にする */
    public final void toggleVisibility()
    {
        // The flag must stay in step with whether rootView is attached, because WindowManager
        // rejects adding an attached view and removing a detached one.
        if (visible) {
            windowManager.removeView(rootView);
            visible = false;
        } else {
            windowManager.addView(rootView, layoutParams);
            visible = true;
        }
    }
}
