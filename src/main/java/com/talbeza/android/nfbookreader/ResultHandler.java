package com.talbeza.android.nfbookreader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 受け取った Message の obj を ResultCallback に渡す Handler です。
 */
public class ResultHandler extends Handler {

    private final ResultCallback callback;

    /**
     * 呼び出し元のThreadを処理系として利用します。
     *
     * @param callback
     */
    public ResultHandler(ResultCallback callback) {
        // Bound to the calling thread's Looper, so onResult runs on that thread. The constructing
        // thread must have a Looper.
        this(callback, Looper.myLooper());
    }

    /**
     * 引数の looper を処理系として利用します。
     *
     * @param callback
     * @param looper
     */
    private ResultHandler(ResultCallback callback, Looper looper) {
        super(looper);
        // A null callback is rejected here, so handleMessage never has to check it.
        if (callback == null) {
            throw new NullPointerException();
        }
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj is passed as is, including null.
        this.callback.onResult(msg.obj);
    }

}
