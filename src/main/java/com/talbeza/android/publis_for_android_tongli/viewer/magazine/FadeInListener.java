/*
 * Links the overlay fade-in to the teardown step. When the alpha animation started by
 * ShowLoadingRunnable ends, it hands a RenderAndHideRunnable to the view's queueEvent, so the next
 * step runs outside the UI callback.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.view.animation.Animation;

class FadeInListener implements Animation.AnimationListener {
    final ShowLoadingRunnable owner;

    FadeInListener(ShowLoadingRunnable owner) {
        this.owner = owner;
    }

    /**
     * アニメーション開始時のコールバック
     */
    @Override
    public void onAnimationStart(final Animation animation) {
        //今んとこなんもせん
    }

    /**
     * アニメーション終了時のコールバック
     */
    @Override
    public void onAnimationEnd(final Animation animation) {
        owner.handler.view.queueEvent(new RenderAndHideRunnable(this));
    }

    /**
     * アニメーション繰り返し時のコールバック
     */
    @Override
    public void onAnimationRepeat(final Animation animation) {
        //今んとこなんもせん
    }
}
