/*
 * Extends Android's DataSetObservable so an observer can unregister itself while a streaming
 * change is being delivered. notifyStreamingChanged raises the notifying flag around
 * notifyChanged, and any removal requested in that window is queued in pendingObservers. The queue
 * is applied once delivery ends. Every entry point is synchronized on the instance. The base
 * registerObserver and unregisterObserver are overridden to route through the same path, so
 * callers of the plain base API get the same deferral.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;

class MGViewerActivity$StreamingObserver extends DataSetObservable {
    private volatile boolean notifying = false;
    private final ArrayList pendingObservers = new ArrayList();
    final MGViewerActivity activity;

    MGViewerActivity$StreamingObserver(MGViewerActivity activity) {
        super();
        this.activity = activity;
    }

    public final synchronized void notifyStreamingChanged() {
        notifying = true;
        notifyChanged();
        notifying = false;

        flushPendingObservers();
    }

    public final synchronized void registerDataObserver(DataSetObserver observer) {
        super.registerObserver(observer);
    }

    // observers removed while notifying are unregistered afterwards
    public final synchronized void unregisterDataObserver(DataSetObserver observer) {
        // Java monitors are reentrant, so an observer called from notifyChanged reaches this
        // method on the same thread while notifying is still true, and its removal is queued
        // rather than made mid-delivery.
        if (!notifying) {
            super.unregisterObserver(observer);
        } else {
            pendingObservers.add(observer);
        }
    }

    private synchronized void flushPendingObservers() {
        for (Object observer : pendingObservers) {
            super.unregisterObserver((DataSetObserver) observer);
        }
        pendingObservers.clear();
    }

    @Override
    public void registerObserver(DataSetObserver observer) {
        registerDataObserver(observer);
    }

    @Override
    public synchronized void unregisterAll() {
        super.unregisterAll();
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        unregisterDataObserver(observer);
    }
}
