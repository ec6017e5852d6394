package com.talbeza.android.nfbookreader;

/**
 * 処理結果を受け取るコールバックです。
 *
 */
public interface ResultCallback {
    /**
     * 処理結果を受け取ります。
     *
     * @param result
     */
    public void onResult(Object result);
}
