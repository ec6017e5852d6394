/*
 * BaseAdapter that StoreListView recognises in setAdapter: it receives the view's status listener,
 * and resume or pause on attach, detach and visibility changes.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.widget.BaseAdapter;

/**
 * StoreListViewのListViewStatusListenerを実装するBaseAdapter
 */
public abstract class StoreListView$StoreListViewBaseAdapter extends BaseAdapter {
    public abstract void setStatusListener(final StoreListView$ListViewStatusListener statusListener);
    public abstract void resume();
    public abstract void pause();
}
