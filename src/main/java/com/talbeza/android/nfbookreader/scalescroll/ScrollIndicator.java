/*
 * Lays out and shows horizontal and vertical scroll bar drawables. A bar is shown only when the
 * content is larger than the view on that axis and the indicator is active. Every size or drawable
 * setter, and activate, re-runs updateIndicators, which repositions both bars and updates their
 * visibility. Activation depends on whether a tag is new to the token set. draw() paints at most
 * one bar, preferring the horizontal one.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.talbeza.android.nfbookreader.Size2D;

import java.util.HashSet;
import java.util.Set;

/**
 * スクロール可能な方向に応じてスクロールバーを描画する。
 */
public final class ScrollIndicator {
    /** 登録済みのtokenのSet */
    private final Set activeTokens;
    /** ビューサイズ */
    private Size2D viewSize;
    /** コンテントサイズ */
    private Size2D contentSize;
    /** 現在のアクティブ状態 */
    private boolean active;
    /** 横スクロールバー */
    private Drawable horizontalIndicator;
    /** 縦スクロールバー */
    private Drawable verticalIndicator;

    public ScrollIndicator() {
        viewSize = new Size2D(0, 0);
        contentSize = new Size2D(0, 0);
        // The constructor pre-registers null, so activate(null) never makes the indicator active.
        // Tokens are never removed after construction here.
        activeTokens = new HashSet();
        active = false;
        activeTokens.clear();
        activeTokens.add(null);
    }

    /**
     * ビューサイズを設定し、スクロールバーを再配置する。
     */
    public final void setViewSize(Size2D size) {
        if (size == null) {
            throw new NullPointerException();
        }
        viewSize = size;
        updateIndicators();
    }

    /** コンテンツのサイズを設定し、必要であればスクロールバーを表示する。 */
    public final void setContentSize(Size2D size) {
        if (size == null) {
            throw new NullPointerException();
        }
        contentSize = size;
        updateIndicators();
    }

    /** tokenを登録し、新たに追加された場合にのみアクティブにする。 */
    public final void activate(Object tag) {
        // The first activate(a) adds a and sets active to true. A later activate(a) finds a
        // already present, sets active to false and hides the bars.
        active = activeTokens.add(tag);
        updateIndicators();
    }

    /** スクロールバーを再配置し、必要な場合には表示を許可、不要な場合には隠す */
    private void layoutIndicator(Drawable s, boolean axisIsScrollable) {
        if (s != null) { // nullの場合は何もしない
            final int vWidth = viewSize.getWidth();
            final int vHeight = viewSize.getHeight();
            int width = s.getIntrinsicWidth();
            int height = s.getIntrinsicHeight();
            // A negative intrinsic size means the drawable has none, so that bar covers the whole
            // view instead. For example, a 40-pixel-wide bar in a 1080-pixel view is placed at
            // x=520.
            if (width >= 0 && height >= 0) {
                // バーのサイズが定まっているのであれば、サイズを変えずにビューの中央に配置する。
                int x = (vWidth - width) / 2;
                int y = (vHeight - height) / 2;
                s.setBounds(x, y, x + width, y + height);
            } else {
                // バーのサイズが定まっていないのであれば、ビュー全体に重ねるようにする。
                s.setBounds(0, 0, vWidth, vHeight);
            }
            // スクロール可能軸であり、かつアクティブなときのみ表示を許可する。
            s.setVisible(active && axisIsScrollable, true);
        }
    }

    /** 内容が横方向にスクロール可能かチェックする。 */
    private boolean isHorizontallyScrollable() {
        // The comparison is strict, so equal sizes do not count as scrollable. With the initial
        // 0x0 sizes, neither axis scrolls.
        return contentSize.getWidth() > viewSize.getWidth();
    }

    /** 内容が縦方向にスクロール可能かチェックする。 */
    private boolean isVerticallyScrollable() {
        return contentSize.getHeight() > viewSize.getHeight();
    }

    private void updateIndicators() {
        layoutIndicator(horizontalIndicator, isHorizontallyScrollable());
        layoutIndicator(verticalIndicator, isVerticallyScrollable());
    }

    /**
     * 横スクロールバーのDrawableを取得する。
     */
    public final Drawable getHorizontalIndicator() {
        return horizontalIndicator;
    }

    /**
     * 横スクロールバーのDrawableをセットする。
     */
    public final void setHorizontalIndicator(Drawable d) {
        horizontalIndicator = d;
        updateIndicators();
    }

    /**
     * 縦スクロールバーのDrawableを取得する。
     */
    public final Drawable getVerticalIndicator() {
        return verticalIndicator;
    }

    /**
     * 縦スクロールバーのDrawableをセットする。
     */
    public final void setVerticalIndicator(Drawable d) {
        verticalIndicator = d;
        updateIndicators();
    }

    /**
     * アクティブなときに、スクロール可能な方向のスクロールバーを描画する（横方向を優先する）。
     */
    public final void draw(Canvas c) {
        // When both axes can scroll, only the horizontal bar is drawn.
        if (active) {
            if (isHorizontallyScrollable()) {
                if (horizontalIndicator != null) {
                    horizontalIndicator.draw(c);
                }
            } else if (isVerticallyScrollable()) {
                if (verticalIndicator != null) {
                    verticalIndicator.draw(c);
                }
            }
        }
    }
}
