/*
 * Forwards each seek bar event to the menu's optional seekBarListener, skipping it when that is
 * null. Progress changes and touch starts cancel any pending auto-hide so the menu stays open
 * while the user drags. Releasing the thumb closes the menu at once if it is still visible.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.widget.SeekBar;

class ViewerMenu$2
        implements SeekBar.OnSeekBarChangeListener
{

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        if (menu.seekBarListener != null)
        {
            menu.seekBarListener.onProgressChanged(seekbar, progress, fromUser);
        }
        menu.handler.cancelAutoHide();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
        if (menu.seekBarListener != null)
        {
            menu.seekBarListener.onStartTrackingTouch(seekbar);
        }
        menu.handler.cancelAutoHide();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
        if (menu.seekBarListener != null)
        {
            menu.seekBarListener.onStopTrackingTouch(seekbar);
        }

        if (menu.isMenuVisible())
        {
            menu.toggleMenu();
        }
    }

    ViewerMenu menu;
}
