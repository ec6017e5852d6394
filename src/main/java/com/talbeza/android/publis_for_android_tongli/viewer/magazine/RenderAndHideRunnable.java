/*
 * First step of the reload, queued when the fade-in ends. Holding writeLock and then renderLock,
 * it saves the native current page as the resume page, unregisters observers, shuts down the
 * executor and destroys the window. It then posts HideLoadingRunnable to the GL handler.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;

class RenderAndHideRunnable implements Runnable {
    final FadeInListener owner;

    RenderAndHideRunnable(FadeInListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MgvGLSurfaceView.writeLock.lock();
        owner.owner.handler.view.renderLock.lock();
        try {
            MgvGLSurfaceView view = owner.owner.handler.view;
            view.saveResumePage(MGNativeManager.getCurrentPage());
            view.unregisterObservers();
            view.shutdownExecutor();
            view.destroyWindow();
            view.glHandler.post(new HideLoadingRunnable(this));
        } finally {
            owner.owner.handler.view.renderLock.unlock();
            MgvGLSurfaceView.writeLock.unlock();
        }
    }
}
