package com.talbeza.android.publis_for_android_tongli.common;

import android.app.Dialog;

/**
 * Built with a null context. isShowing always reports true.
 */
class ProgressToastDialogStub extends Dialog {
    protected ProgressToastDialogStub() {
        super(null);
    }

    @Override
    public boolean isShowing() {
        return true;
    }
}
