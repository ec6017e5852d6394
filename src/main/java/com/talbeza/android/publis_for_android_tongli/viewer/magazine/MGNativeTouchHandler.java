/*
 * Turns single-finger touches into GL handler calls on the activity, which is the constructor's
 * context cast to MGViewerActivity: a tap change on down, a pointer event on up and scroll updates
 * while dragging.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 通常のタッチを処理するクラス
 */
public class MGNativeTouchHandler {

    // アクティビティ
    protected MGViewerActivity activity = null;

    //ドラッグ開始距離
    private final int dragStartDis = 5;
    //スタート座標
    private float xPos = 0, yPos = 0;

    public MGNativeTouchHandler (Context context) {
        activity = (MGViewerActivity) context;
    }

    // タッチ処理
    public boolean handleTouch (MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.glSurface.glHandler.sendTapChanged ((int) event.getX(), (int) event.getY());
                xPos = event.getX();
                yPos = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                activity.glSurface.glHandler.sendPointerEvent ((int) event.getX(), (int) event.getY(), 2);
                break;
            case MotionEvent.ACTION_MOVE:
                // A scroll is sent only after a move of more than 5 pixels on either axis from the
                // last sent point, which then becomes the new anchor; from (100,100), a move to
                // (104,103) sends nothing and one to (106,100) sends one.
                if (dragStartDis < Math.abs (xPos - event.getX())
                        || dragStartDis < Math.abs (yPos - event.getY())) {
                    activity.glSurface.glHandler.sendScrollChanged ((int) event.getX(), (int) event.getY());
                    xPos = event.getX();
                    yPos = event.getY();
                }
                break;
        }
        // Always false, so MGNativeMultiTouchHandler reports such events as not consumed.
        return false;
    }
}
