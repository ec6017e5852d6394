/*
 * Key listener for the book action dialog that swallows every key except back, enter and the D-pad
 * keys.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SelectBookEditKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return MGDialogManager.shouldConsumeKey(keyCode);
    }
}
