package com.talbeza.android.publis_for_android_tongli.browsefile;

/**
 * FtpServer creates and starts one of these for each accepted client.
 */
public class FtpConnection extends Thread {
    /**
     * コンストラクタ
     */
    FtpConnection() {
    }
}
