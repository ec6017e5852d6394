/*
 * Worker-thread body of prepareAsync: it runs nativePrepare, sets state 2 (Paint.PREPARED) so
 * isPrepared() is already true inside onPrepared, and then notifies the listener.
 */
package jp.co.dalvozo.keitype;

import android.os.Handler;

class Paint$PrepareTask implements Runnable {
    final Paint paint;
    private final Handler threadHandler;

    Paint$PrepareTask(final Paint paint, final Handler threadHandler) {
        this.paint = paint;
        this.threadHandler = threadHandler;
    }

    @Override
    public void run() {
        this.paint.nativePrepare();
        this.paint.setState(2);
        // A Handler exists only when prepareAsync ran on a thread with a Looper; the notification
        // is then posted back there, otherwise the listener is called here on the worker thread.
        if (this.threadHandler != null) {
            this.threadHandler.post(new Paint$PrepareTask$NotifyTask(this));
            return;
        }
        if (this.paint.mListener != null) {
            this.paint.mListener.onPrepared(this.paint);
        }
    }
}
