package com.talbeza.android.publis_for_android_tongli.common;

import android.app.Dialog;
import android.content.Context;

/**
 * Built on the context it is given. isShowing always reports true.
 */
class ProgressToastDialogStub extends Dialog {
    protected ProgressToastDialogStub(Context context) {
        super(context);
    }

    @Override
    public boolean isShowing() {
        return true;
    }
}
