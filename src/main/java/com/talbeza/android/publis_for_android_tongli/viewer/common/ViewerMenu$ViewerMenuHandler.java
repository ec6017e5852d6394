/*
 * Handler tied to one ViewerMenu: a HIDE_MENU (1) message toggles the menu, other codes are
 * ignored, and cancelAutoHide drops pending posts of the menu's hideRunnable.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.os.Handler;
import android.os.Message;

class ViewerMenu$ViewerMenuHandler extends Handler
{

    private static final int HIDE_MENU = 1;

    final void cancelAutoHide()
    {
        removeCallbacks(menu.hideRunnable);
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case HIDE_MENU:
            menu.toggleMenu();
            break;

        default:
            break;
        }
    }

    ViewerMenu menu;

}
