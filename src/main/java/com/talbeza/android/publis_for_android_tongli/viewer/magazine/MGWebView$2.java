/*
 * Listener for the fade-out started by hide(true). When the animation ends, it sets the root view
 * and the panel to GONE (8) and asks the activity's GL surface to redraw.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.view.animation.Animation;

class MGWebView$2
        implements Animation.AnimationListener
{
    final MGWebView owner;

    MGWebView$2(MGWebView webView)
    {
        owner = webView;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation)
    {
        owner.rootView.setVisibility(8);
        owner.panelLayout.setVisibility(8);
        owner.activity.glSurface.requestRender();
    }
}
