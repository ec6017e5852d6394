/*
 * Delivers cover results to the loader's listener through the Handler's message queue, 200 ms
 * after posting, keeping only the latest pending result.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

/** カバー取得結果を遅延して listener に通知するhandler */
class LocalCoverBitmapLoader$NotifyHandler extends Handler {
    final LocalCoverBitmapLoader loader;
    LocalCoverBitmapLoader$NotifyHandler(LocalCoverBitmapLoader loader) {
        this.loader = loader;
    }

    void cancelPendingResult() {
        removeMessages(1);
    }

    /**
     * Removing the pending message first means a burst of results within 200 ms reaches the
     * listener once, as the last one. The position is packed into the message, but only the result
     * is passed on.
     */
    void postCoverResult(int position, LocalCoverBitmapLoader$CoverLoadResult result) {
        if (hasMessages(1)) {
            removeMessages(1);
        }
        sendMessageDelayed(Message.obtain(this, 1, new Pair<Integer, LocalCoverBitmapLoader$CoverLoadResult>(position, result)), 200L);
    }


    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            @SuppressWarnings("unchecked")
            Pair<Integer, LocalCoverBitmapLoader$CoverLoadResult> pair = (Pair<Integer, LocalCoverBitmapLoader$CoverLoadResult>)msg.obj;
            if (loader.listener != null) {
                loader.listener.onCoverLoadResult(pair.second);
            }
        }
    }
}
