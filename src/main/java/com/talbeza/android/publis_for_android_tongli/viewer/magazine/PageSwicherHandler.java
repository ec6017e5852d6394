/*
 * Runs the page switcher's deferred work on the handler's thread. Message 1 redraws the gallery if
 * the loader is idle; message 2 redraws, remaps the selection after a display-mode change and
 * resizes the window. send first removes any pending message of the same kind, so at most one of
 * each waits in the queue.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.os.Handler;
import android.os.Message;

class PageSwicherHandler extends Handler {
    final PageSwitcherDialog dialog;

    PageSwicherHandler(PageSwitcherDialog dialog) {
        this.dialog = dialog;
    }

    private void removePending(int message) {
        if (hasMessages(message)) {
            removeMessages(message);
        }
    }

    /**
     * Called from the dialog's onStop so that no queued refresh or remap runs after the loader has
     * ended.
     */
    public final void cancelAll() {
        removePending(1);
        removePending(2);
    }

    public final void send(int message) {
        removePending(message);
        Message m = new Message();
        m.what = message;
        sendMessage(m);
    }

    public void handleMessage(Message message) {
        if (message != null) {
            switch (message.what) {
                case 1:
                    this.dialog.adapter.refresh(false);
                    return;
                case 2:
                    this.dialog.selectedPosition = this.dialog.gallery.getSelectedItemPosition();
                    this.dialog.adapter.refresh(true);
                    if (!this.dialog.useLandscapeScroll) {
                        if (this.dialog.viewer.glSurface.nativeGetDisplayMode() == 0) {
                            // Switching to mode 0 doubles the remembered position, so 3 becomes 6,
                            // and position 0 goes to 1. Other modes halve it, so 6 becomes 3.
                            if (this.dialog.selectedPosition == 0) {
                                this.dialog.gallery.setSelection(1, false);
                            } else {
                                this.dialog.gallery.setSelection(this.dialog.selectedPosition * 2, false);
                            }
                        } else {
                            this.dialog.gallery.setSelection(this.dialog.selectedPosition / 2, false);
                        }
                    }
                    this.dialog.updateWidth();
                    return;
                default:
                    return;
            }
        }
    }
}
