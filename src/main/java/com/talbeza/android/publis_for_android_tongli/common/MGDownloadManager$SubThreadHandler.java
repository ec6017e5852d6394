/*
 * Handler on a worker looper whose only handled message, 1, retires the thread. The check and the
 * quit both happen under manager.handlerLock, so swapping in a new handler and retiring the old
 * one do not interleave.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the download tasks off the main thread. Message 1, re-armed after each task, ends the
 * idle thread; the next task starts a new one.
 */
class MGDownloadManager$SubThreadHandler extends Handler
{
    final MGDownloadManager manager;

    MGDownloadManager$SubThreadHandler(MGDownloadManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            synchronized (manager.handlerLock) {
                // A newer handler may already have replaced this one; the manager's reference is
                // cleared only when it is still this handler.
                if (manager.subThreadHandler == this) {
                    manager.clearSubThreadHandler();
                }
                getLooper().quit();
            }
        }
    }
}
