/*
 * Posted to the GL handler; shows the end-function screen using the endFunctionDlgInfo and
 * enqueteInfo held by the observer's handler.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

class EndFunctionReadyRunnable implements Runnable {
    final EndFunctionReadyObserver owner;

    EndFunctionReadyRunnable(EndFunctionReadyObserver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.view.glHandler.showEndFunction(owner.handler.endFunctionDlgInfo, owner.handler.enqueteInfo);
    }
}
