/*
 * Issues a new cover load request with the same row view, observer, position, item and slot as the
 * task that registered the observer, so a new CoverLoadTask checks the cover file again.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

class CoverLoadObserverRunnable implements Runnable {
    final CoverLoadObserver observerHolder;
    CoverLoadObserverRunnable(CoverLoadObserver observerHolder) {
        this.observerHolder = observerHolder;
    }
    @Override
    public void run() {
        // 改めて表紙の要求をする
        observerHolder.outerTask.adapter.requestCover(observerHolder.outerTask.adapter.createCoverLoadRequest(
                observerHolder.outerTask.view, observerHolder.outerTask.observer,
                observerHolder.outerTask.position, observerHolder.outerTask.item,
                observerHolder.outerTask.coverSlot));
    }
}
