/*
 * Second step of the reload, posted by RenderAndHideRunnable. Under both locks it runs
 * access$3700, resets the purchase manager's page state, calls sendWait(14, 0) and recreates the
 * executor, then schedules ClearAnimationRunnable.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

class HideLoadingRunnable implements Runnable {
    final RenderAndHideRunnable owner;

    HideLoadingRunnable(RenderAndHideRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Takes the static writeLock before the view's renderLock, the same order
        // RenderAndHideRunnable uses, so the two steps cannot lock each other out. The finally
        // block releases them in reverse order.
        MgvGLSurfaceView.writeLock.lock();
        owner.owner.owner.handler.view.renderLock.lock();

        try {
            MgvGLSurfaceView.access$3700(owner.owner.owner.handler.view);

            owner.owner.owner.handler.view.viewerActivity.purchaseManager3.resetPageState();
            owner.owner.owner.handler.view.glHandler.sendWait(14, 0);

            owner.owner.owner.handler.view.createExecutor();
            // 少し待ってからローディング表示を消す
            owner.owner.owner.handler.view.glHandler.postDelayed(new ClearAnimationRunnable(this), 400);
        } finally {
            owner.owner.owner.handler.view.renderLock.unlock();
            MgvGLSurfaceView.writeLock.unlock();
        }
    }
}
