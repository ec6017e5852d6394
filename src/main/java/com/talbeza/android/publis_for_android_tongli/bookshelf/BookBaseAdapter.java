/*
 * Base list adapter for book lists. It tracks per-item observers, cover observers held weakly by
 * product ID, weak references to row views, and a cover load manager that asks the subclass
 * whether a position may still load. activate and releaseResources are paired halves. One clears
 * the stopped flag, starts loading, resumes item observers and enables drawing caches. The other
 * sets the flag, cancels and shuts down loading, pauses then disposes item observers, detaches
 * cover observers from their online items, and frees view images. Of the shared collections, only
 * the weak observer map is accessed under lock.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.util.ImageViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;

/** ブック一覧の基底Adapter */
public abstract class BookBaseAdapter extends BaseAdapter {
	/**
	 * Item observers keyed by arbitrary objects; they are paused, resumed and disposed together
	 * with the adapter's state.
	 */
	private final Map       itemObservers = new HashMap();
	/**
	 * Product ID to WeakReference of a cover observer, so this map alone never keeps an observer
	 * alive.
	 */
	private final Map       weakObservers = new HashMap();
	private final Object    lock          = new Object();
	private final ArrayList views         = new ArrayList();
	/**
	 * Starts true, so the adapter counts as stopped until activate is first called.
	 */
	private volatile boolean stopped      = true;

	/**
	 * Each queued cover request is checked against canLoadCover for its position, which lets the
	 * subclass reject positions that are no longer relevant.
	 */
	final ShelfUtils$CoverLoadManager coverLoadManager = new ShelfUtils$CoverLoadManager() {
		@Override
		public final boolean isRequestValid(int position) {
			return canLoadCover(position);
		}
	};

	/**
	 * Each observer is disposed before the map is emptied; both releaseResources and resetCovers
	 * rely on this.
	 */
	private void clearItemObservers() {
		Iterator it = itemObservers.values().iterator();
		while (it.hasNext()) {
			BookItemObserver io = (BookItemObserver)it.next();
			io.dispose();
		}
		itemObservers.clear();
	}

	/**
	 * アイテム用オブザーバーを取得する
	 *
	 * @param key キー
	 */
	final BookItemObserver getItemObserver(Object key) {
		return (BookItemObserver) itemObservers.get(key);
	}

	/**
	 * オブザーバーを取得する
	 *
	 * @param key キー
	 * @return オブザーバー
	 */
	final Observer getObserver(String key) {
		Observer observer = null;
		synchronized (lock) {
			WeakReference wr = (WeakReference) weakObservers.get(key);
			if (wr != null) {
				observer = (Observer) wr.get();
				// A reference already enqueued for clearing counts as gone. The result is null for
				// an unknown key, a collected observer or an enqueued reference.
				if (observer != null && wr.isEnqueued()) {
					// すでにクリアリングの対象
					observer = null;
				}
			}
		}
		return observer;
	}

	/** 有効になる */
	public final void activate() {
		// Sets stopped to false, restarts the cover loader, resumes item observers and re-enables
		// drawing caches.
		stopped = false;
		coverLoadManager.start();
		Iterator it = itemObservers.values().iterator();
		while (it.hasNext()) {
			BookItemObserver io = (BookItemObserver) it.next();
			io.resume();
		}
		// Dead references are removed during this pass; live views get their drawing cache back.
		it = views.iterator();
		while (it.hasNext()) {
			WeakReference wr = (WeakReference) it.next();
			View view = (View) wr.get();
			if (view != null) {
				view.setDrawingCacheEnabled(true);
			} else {
				it.remove();
			}
		}
	}

	/** ViewをArrayListに入れる
	 *
	 * @param view 対象のView
	 */
	final void addView(View view) {
		// Held weakly so the adapter does not keep recycled row views in memory.
		views.add(new WeakReference(view));
	}

	/**
	 * 表紙をロードする
	 *
	 * @param req
	 *            リクエスト
	 */
	final void requestCover(ShelfUtils$CoverLoadRequest req) {
		coverLoadManager.enqueue(req);
	}

	/**
	 * アイテムオブザーバーを登録する
	 *
	 * @param key キー
	 * @param itemObserver アイテム用オブザーバー
	 */
	final void putItemObserver(Object key, BookItemObserver itemObserver) {
		itemObservers.put(key, itemObserver);
	}

	/**
	 * オブザーバーを登録する
	 *
	 * @param key キー
	 * @param observer オブザーバー
	 */
	final void putObserver(String key, Observer observer) {
		synchronized (lock) {
			// A later call with the same product ID replaces the earlier observer.
			weakObservers.put(key, new WeakReference(observer));
		}
	}

	/**
	 * カバーをロードできるかどうか
	 * 
	 * @param position ポジション
	 * @return　ロードできればtrue
	 */
	abstract boolean canLoadCover(int position);

	/** 参照保持をリリースする */
	public void releaseResources() {
		// The stopped flag is set before loads are cancelled, so isStopped already reports true
		// while the teardown runs.
		stopped = true;
		cancelPendingLoads();
		coverLoadManager.shutdown();
		Iterator it = itemObservers.values().iterator();
		while (it.hasNext()) {
			BookItemObserver io = (BookItemObserver) it.next();
			io.pause();
		}
		synchronized (lock) {
			// Each still-live cover observer is removed from its online contents item so the item
			// stops referencing it; IDs with no item found are skipped.
			for (Iterator stit = weakObservers.keySet().iterator(); stit.hasNext();) {
				String productID = (String) stit.next();
				WeakReference wr = (WeakReference) weakObservers.get(productID);
				if (wr != null) {
					Observer observer = (Observer) wr.get();
					if (observer != null && wr.isEnqueued() == false) {
						MGOnlineContentsListItem cli = MGContentsManager.getOnlineContentsItem(productID);
						if (cli != null) {
							cli.removeCoverObserver(observer);
						}
					}
				}
			}
			weakObservers.clear();
		}
		// Item observers are disposed only after the earlier loop has paused them.
		clearItemObservers();
		// Live views stay in the list so a later activate can re-enable their caches; only
		// collected ones are pruned.
		it = views.iterator();
		while (it.hasNext()) {
			WeakReference wr = (WeakReference) it.next();
			View view = (View) wr.get();
			if (view != null) {
				view.setDrawingCacheEnabled(false);
				view.destroyDrawingCache();
				view.clearFocus();
				if (view instanceof ViewGroup) {
					ImageViewUtil.releaseImages((ViewGroup) view);
				}
			} else {
				it.remove();
			}
		}
	}

	/** 処理待ちの表紙読み込みをキャンセルする */
	abstract void cancelPendingLoads();

	/**
	 * 表紙読み込みの位置を更新する
	 * 
	 * @param position 位置
	 */
	final void updateCoverPosition(int position) {
		// The position is passed to the load manager as its capacity.
		coverLoadManager.setCapacity(position);
	}

	/** 
	 * アイテムオブザーバーの削除
	 * @param key キー
	 */
	final void removeItemObserver(Object key) {
		// Removal does not dispose the observer; the caller keeps that duty.
		itemObservers.remove(key);
	}

	/**
	 * オブザーバー削除
	 * 
	 * @param key キー
	 */
	final void removeObserver(String key) {
		synchronized (lock) {
			weakObservers.remove(key);
		}
	}

	/** 表紙の読み込み状態をリセットする */
	public final void resetCovers() {
		// Unlike releaseResources, this only stops the loader and disposes item observers. It
		// leaves the stopped flag, weak observers and views unchanged.
		coverLoadManager.stop();
		clearItemObservers();
	}

	/** 停止中かどうかを調べる
	 *
	 * @return 停止中ならtrue
	 */
	final boolean isStopped() {
		return stopped;
	}
}
