package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.animation.Animation;

/**
 * Listener for an animation; at its end both bars are hidden.
 */
final class ShelfActivity$30 implements Animation.AnimationListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$30(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    /**
     * Both bars become GONE (8) here, so they no longer take layout space.
     */
    public final void onAnimationEnd(Animation animation) {
        shelfActivity.topBar.setVisibility(8);
        shelfActivity.bottomBar.setVisibility(8);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
