/*
 * Listener for the show animation. When the slide-in ends, it sets the activity's scrolling flag
 * to true, and hide() acts only while that flag is true.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.view.animation.Animation;

class MGWebView$1 implements Animation.AnimationListener
{
    final MGWebView owner;

    MGWebView$1(MGWebView webView)
    {
        owner = webView;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        owner.activity.scrolling = true;
    }
}
