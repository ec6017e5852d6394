package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.view.View;
import android.widget.SeekBar;
import android.widget.ViewAnimator;

import com.talbeza.android.publis_for_android_tongli.R;

public class ViewerMenu {

    // Runnable for auto hide
    Runnable hideRunnable;

    // Listener for SeekBar
    SeekBar.OnSeekBarChangeListener seekBarListener;

    // View
    private ViewAnimator primaryView;
    private ViewAnimator secondaryView;

    /**
     * False when primaryView has no current view.
     */
    public final boolean isMenuVisible() {
        boolean result = false;

        // While the menu is visible, the current view of primaryView is the menu view.
        View curView = primaryView.getCurrentView();
        if (curView != null && curView.getId() == R.id.ViewerMenu01) {
            result = true;
        }

        return result;
    }

    /**
     * Only hides: when the menu is not showing this does nothing, so calling it twice never
     * reopens the menu. Both animators advance together to stay in step.
     */
    public final void toggleMenu() {
        // Switch both animators back while the menu is visible
        if (isMenuVisible()) {
            primaryView.showNext();
            secondaryView.showNext();
        }
    }

    ViewerMenu$ViewerMenuHandler handler;
}
