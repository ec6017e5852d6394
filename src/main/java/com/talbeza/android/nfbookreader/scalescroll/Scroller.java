/*
 * Wraps android.widget.Scroller and adds a coordinate range. startScroll removes any range.
 * flingWithinBounds flings without limits but records a range. The caller is expected to call
 * advance() each frame and then read getCurrentX and getCurrentY. advance() stops the motion once
 * both coordinates reach or pass the range, and the getters clamp the reported values into it.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;

/**
 * スクロールするためのヘルパー。
 * android.widget.Scroller をラップし，指定された座標範囲外に出たら停止させる。
 */
public class Scroller {

    /** 移動範囲。 */
    private int minX, maxX, minY, maxY;

    private final android.widget.Scroller scroller;

    public Scroller(Context context) {
        scroller = new android.widget.Scroller(context);
    }

    /** 指定座標から、相対座標にスクロールさせる。 */
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The range is reset to the full int span so that bounds from an earlier fling do not
        // clamp this scroll.
        minY = minX = Integer.MIN_VALUE;
        maxY = maxX = Integer.MAX_VALUE;
        scroller.startScroll(startX, startY, dx, dy, duration);
    }

    /** 指定の移動速度で、指定の座標範囲内に移動させる、すなわち該当方向にフリックする。 */
    public final void flingWithinBounds(int startX, int startY, int velocityX, int velocityY, int mnX, int mxX, int mnY, int mxY) {
        minX = mnX;
        maxX = mxX;
        minY = mnY;
        maxY = mxY;
        // The underlying fling itself is unbounded. The recorded range is applied only by
        // advance() and the getters.
        scroller.fling(startX, startY, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * スクロール中ならfalseを、停止しているならtrueを返す。
     */
    public final boolean isFinished() {
        return scroller.isFinished();
    }

    /** スクロールを停止させる。 */
    public final void stop() {
        scroller.forceFinished(true);
    }

    /** スクロールを進める。 */
    public final boolean advance() {
        // 状態を進める。
        scroller.computeScrollOffset();
        float x = scroller.getCurrX();
        float y = scroller.getCurrY();

        // x, y の両方が移動範囲を超えたら停止させる。
        if ((x <= minX || maxX <= x) && (y <= minY || maxY <= y)) {
            scroller.forceFinished(true);
        }

        // Returns true while the scroll is still in motion.
        return !isFinished();
    }

    /** 現在のx座標を返す。 */
    public final float getCurrentX() {
        int x = scroller.getCurrX();
        if (x < minX) {
            x = minX;
        } else if (x > maxX) {
            x = maxX;
        }
        return x;
    }

    /** 現在のy座標を返す。 */
    public final float getCurrentY() {
        int y = scroller.getCurrY();
        if (y < minY) {
            y = minY;
        } else if (y > maxY) {
            y = maxY;
        }
        return y;
    }
}
