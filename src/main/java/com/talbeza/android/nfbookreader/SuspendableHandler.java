/*
 * Buffers Messages until start creates a HandlerThread and a Handler that delivers them to the
 * given callback, then forwards later messages straight to that Handler. stop posts a quit to the
 * thread and goes back to buffering, so a later start makes a fresh thread and flushes whatever
 * queued up in between. The handler field is read and replaced only under the instance lock, so
 * enqueue, start, stop and removeMessages never interleave.
 */
package com.talbeza.android.nfbookreader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * サスペンド・再開が可能なHandler。
 *
 * startメソッドが呼ばれるまでイベントが実行されないことと、
 * stopによりHandlerが動いているスレッドが解放されることが特徴。
 */
public final class SuspendableHandler {

    /**
     * Handler.handleMessage()のコールバック先
     */
    private final Handler.Callback callback;
    /**
     * HandlerThreadから初期化したHandler実体
     * start()で初期化する。
     */
    private Handler handler = null;
    /**
     * Handlerが未生成の間に登録されたMessageを保持するバッファ。
     */
    private final List pendingMessages =
            new ArrayList();

    /**
     * @param callback Handler.handleMessage()のコールバック先
     * @param threadName 別途用意するHandlerThreadの名前
     */
    public SuspendableHandler(Handler.Callback callback, String threadName) {
        // A null callback fails here at once rather than when the first message is handled.
        if (callback == null) {
            throw new NullPointerException();
        }
        this.callback = callback;
        // Without a given name, the thread is named after the callback's toString.
        this.threadName = threadName == null ? "SuspendableHandler: "
                + callback : threadName;
    }

    /**
     * 指定した値でMessageを作成して登録します。
     * @param what Message.what
     * @param arg1 Message.arg1
     * @param obj Message.obj
     */
    private void sendMessage(int what, int arg1, Object obj) {
        Message m = Message.obtain();
        m.what = what;
        m.arg1 = arg1;
        m.arg2 = 0;
        m.obj = obj;
        enqueue(m);
    }

    /**
     * what が 9 で、arg1 に signal を持つMessageを登録します。
     *
     * @param signal
     */
    public final void sendSignal(int signal) {
        // A signal travels as what 9, with the signal value in arg1.
        sendMessage(9, signal, null);
    }

    /**
     * obj を持つMessageを登録します。
     *
     * @param what
     * @param obj
     */
    public final void sendObject(int what, Object obj) {
        sendMessage(what, 0, obj);
    }

    /**
     * Messageをキューに登録します。
     * @param message
     */
    public final synchronized void enqueue(final Message message) {
        if (handler != null) {
            handler.sendMessage(message);
        }
        else {
            // Before start, or after stop, messages wait here in the order they arrive.
            pendingMessages.add(message);
        }
    }

    /**
     * 現在動作中かどうか。
     * @return
     */
    public final synchronized boolean isRunning() {
        return handler != null;
    }

    /**
     * Handlerの動作を開始します。
     * メッセージ配布に使われるスレッドを生成し、登録されたイベントを発動させます。
     */
    public final void start() {
        synchronized (this) {
            if (handler == null) {
                HandlerThread t = new HandlerThread(threadName);
                t.start();
                // getLooper waits until the new thread has prepared its Looper, so the Handler is
                // bound before anything is sent.
                handler = new Handler(t.getLooper(), this.callback);
                // あればMessageを発動する。
                for (Object msg : pendingMessages) {
                    // Entries that are not Messages are treated as Runnables and posted instead.
                    if (msg instanceof Message) {
                        handler.sendMessage((Message)msg);
                    }
                    else {
                        handler.post((Runnable)msg);
                    }
                }
                // Cleared only after every buffered entry has gone to the new Handler under the
                // same lock, so none are lost or sent twice.
                pendingMessages.clear();
            }
        }
    }

    /**
     * Empty な Message を送信する。
     *
     * @param what
     */
    public final void sendEmpty(final int what) {
        sendMessage(what, 0, null);
        return;
    }

    /**
     * Handlerの動作を停止し、スレッドを終了させます。
     */
    public synchronized final void stop() {
        if (handler != null) {
            // The quit is queued behind messages already sent, so those still run before the
            // thread's Looper ends.
            handler.post(quitRunnable);
            // Clearing the field makes later enqueue calls buffer again and lets start build a new
            // thread.
            handler = null;
        }
    }

    /**
     * スレッドを終了するメッセージ
     */
    private final Runnable quitRunnable = new Runnable() {
        public void run() {
            // Runs on the handler thread, so myLooper is that thread's Looper.
            Looper.myLooper().quit();
        }
    };

    /**
     * 指定した what を持つMessageを除去します。
     *
     * @param what 除去対象のMessage.what
     */
    public synchronized final void removeMessages(int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
        else {
            // While stopped, matching buffered Messages are dropped and recycled into the Message
            // pool; buffered Runnables are kept.
            for (Iterator i = pendingMessages.iterator();
                    i.hasNext();) {
                Object msg = i.next();
                if (msg instanceof Message && ((Message)msg).what == what) {
                    i.remove();
                    ((Message)msg).recycle();
                }
            }
        }
    }

    /**
     * HandlerThreadに付けるスレッド名。
     */
    private final String threadName;

    /**
     * インスタンスが回収されるときにスレッドを終了させます。
     *
     * @throws Throwable
     */
    @Override
    protected final void finalize() throws Throwable {
        // Queues the quit through stop, so the HandlerThread does not keep looping after this
        // object is collected.
        stop();
        super.finalize();
    }

}
