/*
 * Thread factory that gives every new thread Thread.MIN_PRIORITY; the stored view plays no part in
 * creating threads.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import java.util.concurrent.ThreadFactory;

class RenderThreadFactory implements ThreadFactory {
    final MgvGLSurfaceView view;

    RenderThreadFactory(MgvGLSurfaceView owner){
        view = owner;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread th = new Thread(r);
        th.setPriority(Thread.MIN_PRIORITY);
        return th;
    }
}
