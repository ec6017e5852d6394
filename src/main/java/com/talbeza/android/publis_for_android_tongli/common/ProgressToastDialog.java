/*
 * Holds a dialog, a view and a window manager; finalize hides the view (8 is View.GONE), removes
 * it from the window and drops the dialog.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

public class ProgressToastDialog {
    private Dialog dialog;
    private View view;
    private WindowManager windowManager;

    @Override
    public void finalize() {
        this.view.setVisibility(8);
        this.windowManager.removeView(this.view);
        this.dialog = null;
    }
}
