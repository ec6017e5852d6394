package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.animation.Animation;

/**
 * Listener for the cloud panel's fade; at its end both cloud panels are hidden.
 */
final class ShelfActivity$30 implements Animation.AnimationListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$30(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    /**
     * Both panels become GONE (8) here, so they no longer take layout space.
     */
    public final void onAnimationEnd(Animation animation) {
        shelfActivity.gridCloudPanel.setVisibility(8);
        shelfActivity.listCloudPanel.setVisibility(8);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
