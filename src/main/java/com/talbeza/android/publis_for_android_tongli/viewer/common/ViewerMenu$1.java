/*
 * Runnable whose run hides the menu through toggleMenu when visible.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

class ViewerMenu$1
        implements Runnable
{
    @Override
    public void run()
    {
        menu.toggleMenu();
    }

    ViewerMenu menu;
}
