/*
 * Runnable that Paint$PrepareTask posts to the prepareAsync caller's Handler, so the paint's
 * current listener, if any, is called on that thread.
 */
package jp.co.dalvozo.keitype;

class Paint$PrepareTask$NotifyTask implements Runnable {
    final Paint$PrepareTask task;

    Paint$PrepareTask$NotifyTask(Paint$PrepareTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (this.task.paint.mListener != null) {
            this.task.paint.mListener.onPrepared(this.task.paint);
        }
    }
}
