/*
 * Shows a short toast built from a string resource on the reader's context. It is posted when the
 * page view switches to low-resolution mode.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.content.res.Resources;
import android.view.InflateException;
import android.widget.Toast;

class ReaderActivity$9$1 implements Runnable {
    final /* synthetic */ ReaderActivity$9 outer;

    ReaderActivity$9$1(ReaderActivity$9 readerActivity$9) {
        this.outer = readerActivity$9;
    }

    @Override
    public void run() {
        // Duration 0 is Toast.LENGTH_SHORT.
        try {
            Toast.makeText(this.outer.activity.context, this.outer.activity.getString(2131231058), 0).show();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            this.outer.activity.recoverFromOutOfMemory();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
            this.outer.activity.recoverFromOutOfMemory();
        } catch (Resources.NotFoundException e3) {
            e3.printStackTrace();
            this.outer.activity.recoverFromOutOfMemory();
        } catch (InflateException e4) {
            e4.printStackTrace();
            this.outer.activity.recoverFromOutOfMemory();
        }
    }
}
