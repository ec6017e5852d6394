/*
 * Immutable record of one pushed child screen: whether it was pushed with animation, the screen
 * itself, and the container it was added to. StoreScreenBaseView keeps these records newest-first.
 * popChildView removes only records marked animated, and it uses the stored container to remove
 * the screen.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.view.ViewGroup;

/**
 * 子ViewのShow/Hide制御用クラス
 */
public class StoreScreenBaseView$ChildViewInfo {
    /** 全画面表示でのPush + animationをどうするか */
    private final boolean animated;

    /** 対象のView */
    private final StoreScreenBaseView screen;

    /** ChildViewを追加したContainer。animation停止後に使用 */
    private final ViewGroup container;

    public StoreScreenBaseView$ChildViewInfo(boolean animated, final StoreScreenBaseView screen, final ViewGroup container) {
        this.animated = animated;
        this.screen = screen;
        this.container = container;
    }

    /**
     * animatedを返す
     * @return animated
     */
    protected final boolean isAnimated() {
        return this.animated;
    }

    /**
     * screenを返す
     * @return screen
     */
    protected final StoreScreenBaseView getScreen() {
        return this.screen;
    }

    /**
     * containerを返す
     * @return container
     */
    protected final ViewGroup getContainer() {
        return this.container;
    }
}
