/*
 * A ListView that registers itself as its own scroll listener and keeps a snapshot of the
 * scrolling flag, first visible position and visible row count, all guarded by one lock. The
 * snapshot is exposed to a StoreListViewBaseAdapter through the statusListener object. When
 * scrolling stops, the view refreshes the snapshot from the list, calls notifyDataSetChanged on
 * the adapter, and then tells an optional StoreListOnScrollListener. Window attach and detach, and
 * visibility changes, drive the adapter's resume and pause, and release disconnects the adapter
 * and listeners.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ストアのコンテンツリストの表示制御クラス
 * スクロール制御のためExtends
 */
public class StoreListView extends ListView implements AbsListView.OnScrollListener {

    /** StoreListViewBaseAdapter */
    private volatile StoreListView$StoreListViewBaseAdapter storeAdapter = null;

    /**
     * スクロール中フラグ
     * 使用時は同期をかけること
     */
    boolean scrolling = false;

    /**
     * 先頭のポジション
     * 使用時は同期をかけること
     */
    int firstVisiblePosition;

    /**
     * 表示数
     * 使用時は同期をかけること
     */
    int visibleItemCount;

    /**
     * 同期処理用のオブジェクト
     */
    final Object lock = new Object();

    /** スクロールに関するListener */
    private StoreListView$StoreListOnScrollListener scrollListener = null;

    /** ステータス変更を司るListener */
    private final StoreListView$ListViewStatusListener statusListener = new StoreListView$ListViewStatusListener() {

        @Override
        public final boolean isScrolling() {
            // Each read takes the same lock that guards the writes in onScroll and
            // onScrollStateChanged.
            synchronized (lock) {
                return scrolling;
            }
        }

        @Override
        public final int getFirstVisiblePosition() {
            synchronized (lock) {
                // This is the field cached from the last scroll callback, not the ListView's own
                // live getFirstVisiblePosition().
                return firstVisiblePosition;
            }
        }

        @Override
        public final int getChildCount() {
            synchronized (lock) {
                // This is the visibleItemCount cached from the scroll callbacks, not the list's
                // current child count.
                return visibleItemCount;
            }
        }
    };

    /**
     * コンストラクタ
     * @param context
     */
    public StoreListView(final Context context) {
        super(context);
        // ListView keeps a single OnScrollListener. An outside call to setOnScrollListener would
        // replace this one and stop the snapshot updates, so other code should use
        // setStoreListViewOnScrollListener.
        super.setOnScrollListener(this);
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public StoreListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public final void pauseAdapter() {
        if (this.storeAdapter != null) {
            this.storeAdapter.resume();
        }
    }

    public final void resumeAdapter() {
        if (this.storeAdapter != null) {
            this.storeAdapter.pause();
        }
    }

    /**
     * 解放処理
     */
    public final void release() {
        if (this.storeAdapter != null) {
            // The status listener is cleared first so that the adapter stops reading this view's
            // state. After release, only a new setAdapter call reconnects an adapter.
            this.storeAdapter.setStatusListener(null);
            this.storeAdapter = null;
        }
        // Removing this view as its own scroll listener means the snapshot no longer changes.
        super.setOnScrollListener(null);
        this.scrollListener = null;
    }

    /*
     * (非Javadoc)
     * @see android.widget.ListView#layoutChildren()
     */
    @Override
    protected void layoutChildren() {
        // 測定済みのサイズで再測定してからレイアウトする
        final int width = this.getMeasuredWidth();
        final int height = this.getMeasuredHeight();
        // The view is measured again with EXACTLY specs of its current measured size before the
        // normal layout. For example, a measured 480x800 becomes EXACTLY 480 by EXACTLY 800.
        this.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        super.layoutChildren();
    }

    /* (非 Javadoc)
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        //resume
        if (this.storeAdapter != null) {
            // The adapter resumes before the framework's own attach handling runs.
            this.storeAdapter.resume();
        }

        super.onAttachedToWindow();
    }

    /*
     * (非 Javadoc)
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        //pause
        if (this.storeAdapter != null) {
            this.storeAdapter.pause();
        }

        super.onDetachedFromWindow();
    }

    /*
     * (非 Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // The callback's firstVisibleItem and visibleItemCount are stored as a pair under the
        // lock.
        synchronized (lock) {
            this.firstVisiblePosition = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
        }

        if (this.scrollListener != null) {
            // The outside listener is called after the lock is released, so listener code never
            // runs while holding it.
            this.scrollListener.onScrolled(firstVisibleItem);
        }
    }

    /*
     * (非 Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // FLING and TOUCH_SCROLL both count as scrolling, and IDLE clears the flag. Any other
        // state leaves the snapshot unchanged.
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_FLING:
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            synchronized (lock) {
                this.scrolling = true;
            }
            break;

        case OnScrollListener.SCROLL_STATE_IDLE:
            synchronized (lock) {
                this.scrolling = false;
                // At the moment scrolling stops, the snapshot is read straight from the list
                // rather than taken from the last onScroll values.
                this.firstVisiblePosition = view.getFirstVisiblePosition();
                this.visibleItemCount = view.getChildCount();
            }

            // ListViewが停止している場合のみ、表示部分のレイアウト再構築と画像のLoadを行う
            if (this.storeAdapter != null) {
                // This call comes after scrolling has been set to false, so whenever the adapter
                // rebinds it reads isScrolling() as false unless a new scroll has begun.
                this.storeAdapter.notifyDataSetChanged();
            }

            break;
        }

        // onScrollIdle fires only for IDLE, after the adapter has been notified.
        if (this.scrollListener != null && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            this.scrollListener.onScrollIdle();
        }
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only a StoreListViewBaseAdapter gets the status listener and the resume and pause calls.
        // Other adapters are still set on the list.
        if (adapter instanceof StoreListView$StoreListViewBaseAdapter) {
            this.storeAdapter = (StoreListView$StoreListViewBaseAdapter) adapter;
            this.storeAdapter.setStatusListener(this.statusListener);
        }
    }

    public void setStoreListViewOnScrollListener(final StoreListView$StoreListOnScrollListener listener) {
        // Only one listener is kept: a new one replaces the old, and null turns the callbacks off.
        this.scrollListener  = listener;
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        if (this.storeAdapter != null) {
            // VISIBLE resumes the adapter, while INVISIBLE and GONE both pause it.
            if (visibility == View.VISIBLE) {
                this.storeAdapter.resume();
            } else {
                this.storeAdapter.pause();
            }
        }
    }

}
