/*
 * A one-shot Future that a worker completes with setResult or that callers cancel, moving state
 * out of RUNNING; a finished task stays finished, while cancel may be repeated. All transitions,
 * listener registration and waiting go through one ReentrantLock, and doneCondition wakes blocked
 * get calls when the state leaves RUNNING. Listeners are Android Messages sent to their targets on
 * completion, or at once if the task is already done.
 */
package com.talbeza.android.nfbookreader;

import android.os.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * タスクの結果を受け渡す Future です。
 */
public final class TaskBroker implements Future {
    /**
     * ロック
     */
    private final Lock lock = new ReentrantLock();
    /**
     * 完了通知
     */
    private final Condition doneCondition = lock.newCondition();
    /**
     * 処理状態
     */
    private volatile State state = State.RUNNING;
    /**
     * 結果取得時にスローされる例外。
     */
    private ExecutionException failure;
    /**
     * 完了時のデータ。
     */
    private Object result;
    /**
     * 完了時に送信される Message 群。
     */
    private Collection listeners;
    /**
     * 生成時に渡された任意のタグ。
     */
    private final Object tag;

    /**
     * @param tag 任意のタグ。
     */
    public TaskBroker(final Object tag) {
        this.tag = tag;
    }

    /**
     * このインスタンスの処理状態。
     */
    enum State {
        /**
         * RUNNING is the only state in which isDone is false; both other states count as done.
         */
        RUNNING, FINISHED, CANCELLED
    }

    /**
     * 待機中のスレッドを起こし、登録済みの Message を送信します。
     */
    private void notifyWaiters() {
        // The caller must hold lock, as signalAll requires; setResult and cancel both call this
        // while locked.
        doneCondition.signalAll();
        if (this.listeners != null) {
            for (Iterator i = this.listeners.iterator(); i.hasNext();) {
                ((Message)i.next()).sendToTarget();
            }
            // Nulling the collection means each Message is sent once, and a repeated cancel finds
            // null and sends nothing.
            this.listeners = null;
        }
    }

    /**
     * 結果を返します。
     *
     * @return 結果
     * @throws ExecutionException タスクが失敗したことを示します。
     */
    private Object reportResult() throws ExecutionException {
        // Cancellation is checked first, so a cancelled task throws CancellationException even if
        // failure is set.
        if (state == State.CANCELLED) {
            throw new CancellationException();
        }
        if (failure != null) {
            throw failure;
        }
        return result;
    }

    /**
     * タグを返します。
     *
     * @return
     */
    public final Object getTag() {
        return this.tag;
    }

    /**
     * 完了時に送信される Message を登録します。
     *
     * @param message
     */
    public final void addListener(final Message message) {
        if (message == null) {
            throw new NullPointerException();
        }
        lock.lock();
        try {
            // 既に完了している場合はすぐに送信する。
            if (isDone()) {
                // isDone is checked under the same lock that completion takes, so a Message is
                // either sent here or captured by notifyWaiters, never missed.
                message.sendToTarget();
            } else {
                if (this.listeners == null) {
                    this.listeners = new ArrayList();
                }
                this.listeners.add(message);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * タスクの結果を登録します。
     *
     * @param result 結果。
     * @return 結果を登録した場合は真、キャンセル済みの場合は偽を返します。
     * @throws IllegalStateException 既に結果が登録されている場合。
     */
    public final boolean setResult(final Object result) {
        lock.lock();
        try {
            switch (state) {
                // Only a running task accepts a result; waiters are signalled and listeners sent
                // while the lock is still held.
                case RUNNING:
                    state = State.FINISHED;
                    this.result = result;
                    notifyWaiters();
                    return true;
                case FINISHED:
                    // A second result is rejected with an exception, while a result arriving after
                    // cancel is dropped and reported by returning false.
                    throw new IllegalStateException();
                case CANCELLED:
                    return false;
                default:
                    throw new AssertionError();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 完了を待って結果を返します。待機中の割り込みは無視します。
     *
     * @return 結果
     * @throws ExecutionException タスクが失敗したことを示します。
     */
    public final Object getUninterruptibly() throws ExecutionException {
        lock.lock();
        try {
            if (!isDone()) {
                // An interrupt during this wait is not thrown; the thread keeps waiting until it
                // is signalled.
                doneCondition.awaitUninterruptibly();
            }
            return reportResult();
        } finally {
            lock.unlock();
        }
    }

    /**
     * タスクをキャンセルします。完了済みの場合はキャンセルできません。
     */
    @Override
    public final boolean cancel(final boolean mayInterruptIfRunning) {
        lock.lock();
        try {
            // Only a finished task refuses; cancelling an already cancelled task returns true
            // again and signals waiters again.
            if (state == State.FINISHED) {
                return false;
            }
            state = State.CANCELLED;
            notifyWaiters();
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 完了を待って結果を返します。
     *
     * @return 結果
     * @throws ExecutionException タスクが失敗したことを示します。
     */
    @Override
    public final Object get() throws InterruptedException, ExecutionException {
        lock.lock();
        try {
            if (!isDone()) {
                // Unlike getUninterruptibly, an interrupt while waiting surfaces as
                // InterruptedException.
                doneCondition.await();
            }
            return reportResult();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 指定時間まで完了を待って結果を返します。
     *
     * @return 結果
     * @throws ExecutionException タスクが失敗したことを示します。
     */
    @Override
    public final Object get(final long timeout, final TimeUnit unit)
               throws InterruptedException, ExecutionException, TimeoutException {
        lock.lock();
        try {
            if (!isDone()) {
                // Waits at most the given time; still running then is a timeout.
                doneCondition.await(timeout, unit);
                // The timed await's return value is ignored and the state is read again instead,
                // so a timeout is thrown only if the task is still running.
                if (!isDone()) {
                    throw new TimeoutException();
                }
            }
            return reportResult();
        } finally {
            lock.unlock();
        }
    }

    /**
     * キャンセルされたかどうかを返します。
     *
     * @return CANCELLED 状態の場合は真を返します。
     */
    @Override
    public final boolean isCancelled() {
        // state is volatile, so this method and isDone read it without taking the lock.
        return state == State.CANCELLED;
    }

    /**
     * 完了したかどうかを返します。
     *
     * @return RUNNING 状態でなければ真を返します。
     */
    @Override
    public final boolean isDone() {
        return state != State.RUNNING;
    }

}
