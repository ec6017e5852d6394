/*
 * Creates the worker thread for the manager's single-thread executor, at priority 1, the lowest
 * Java allows, so queued tasks and notifications run at minimum scheduling priority.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.concurrent.ThreadFactory;

class ServiceThreadFactory implements ThreadFactory
{
    final MGDownloadServiceManager manager;

    ServiceThreadFactory(final MGDownloadServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public Thread newThread(final Runnable target) {
        final Thread thread = new Thread(target);
        thread.setPriority(1);
        return thread;
    }
}
