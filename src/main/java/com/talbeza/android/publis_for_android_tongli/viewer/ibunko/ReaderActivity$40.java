/*
 * Clears the activity's pageSwitcherDialog reference when that dialog is dismissed, so later code
 * finds no open page switcher.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.content.DialogInterface;

class ReaderActivity$40 implements DialogInterface.OnDismissListener {
    final ReaderActivity      activity;

    ReaderActivity$40(ReaderActivity readeractivity) {
        super();
        activity = readeractivity;
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface)
    {
        activity.pageSwitcherDialog = null;
    }
}
