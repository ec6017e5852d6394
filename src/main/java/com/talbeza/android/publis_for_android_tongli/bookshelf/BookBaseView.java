/*
 * Shelf list view that receives its own scroll events and keeps a typed reference to a
 * BookBaseAdapter. Scroll state is stored under a lock for isScrolling. When scrolling goes idle,
 * a data refresh is posted after one second, and renewed scrolling drops it. On detach it releases
 * adapter resources and row images, resets covers and saves the scroll position before the
 * superclass detaches. restoreScrollPosition later reapplies that position.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talbeza.android.util.ImageViewUtil;

/** 棚の基底ビュー */
public class BookBaseView extends ListView implements android.widget.AbsListView.OnScrollListener {
	private final Handler handler = new Handler();
	BookBaseAdapter      adapter;
	private int scrollState;
	private int firstVisiblePosition;
	private int firstVisibleOffset;
	private final Object lock = new Object();

	/**
	 * コンストラクター
	 *
	 * @param context Context
	 */
	public BookBaseView(Context context) {
		super(context);
		// Each constructor makes this view its own scroll listener through the superclass setter.
		super.setOnScrollListener(this);
	}

	/**
	 * コンストラクター
	 *
	 * @param context Context
	 * @param attrs Attribute set
	 */
	public BookBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	/**
	 * コンストラクター
	 *
	 * @param context Context
	 * @param attrs attributes
	 * @param defStyle default style
	 */
	public BookBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	/**
	 * Adapterと子ビューの保持しているリソースを解放する
	 */
	public void recycleChildViews() {
		// The adapter releases its observers, loaders and tracked views first. Then images in
		// child groups from the header count onward are freed.
		if (adapter != null) {
			adapter.releaseResources();
		}
		for (int i = this.getHeaderViewsCount(); i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ViewGroup) {
				ImageViewUtil.releaseImages((ViewGroup) child);
			}
		}
	}

	/** Adapterのactivateを呼ぶ */
	public final void activateCovers() {
		if (adapter != null) {
			adapter.activate();
		}
	}

	/**
	 * スクロールオフセットを設定（ゼロ番アイテムが基準）
	 * 
	 * @param scrollOffset オフセット
	 */
	final void setScrollOffset(int scrollOffset) {
		// Sets the saved position to item 0 with the given pixel offset; restoreScrollPosition
		// applies it.
		this.firstVisiblePosition = 0;
		this.firstVisibleOffset = scrollOffset;
	}

	/**
	 * スクロール中かどうか
	 * 
	 * @return スクロール中ならtrue
	 */
	final boolean isScrolling() {
		boolean result = false;
		synchronized (lock) {
			// True for touch scrolling or a fling, false only when idle.
			result = scrollState != SCROLL_STATE_IDLE;
		}
		return result;
	}

	final void restoreScrollPosition() {
		setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);
	}
	
	final void saveScrollPosition() {
		// With no children, the previous values are kept. For example, if item 5 is first and its
		// top is at -40, restoring selects item 5 at 40 px above the top edge.
		if (getChildCount() > 0) {
			firstVisiblePosition = getFirstVisiblePosition();
			View child = getChildAt(0);
			firstVisibleOffset = child.getTop();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Resources are released and covers reset before the position is saved; saving still works
		// because the children are still attached at this point.
		recycleChildViews();
		if (adapter != null) {
			adapter.resetCovers();
		}
		saveScrollPosition();
		super.onDetachedFromWindow();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		synchronized (lock) {
			this.scrollState = scrollState;
		}
		if (adapter != null) {
			switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE: {
					Log.v("PUBLIS", "BookGridView#onScrollStateChanged() IDLE");
					/* 少し待ってから再開させる */
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					}, 1000);
				}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case OnScrollListener.SCROLL_STATE_FLING: {
					// Posted runnables are queued with what 0, so this also drops a refresh still
					// pending from an earlier idle.
					handler.removeMessages(0);
				}
					break;
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter type is still set on the list, but the typed field keeps its previous
		// value.
		if (adapter instanceof BookBaseAdapter) {
			this.adapter = (BookBaseAdapter) adapter;
		}
	}
}; // class
