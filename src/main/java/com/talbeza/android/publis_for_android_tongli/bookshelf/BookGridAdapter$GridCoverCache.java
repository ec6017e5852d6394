/*
 * Extends the shared cover cache with each cover's grid position. When eviction runs, it drops the
 * entry whose line is farthest from the middle of the visible lines.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.HashMap;
import java.util.Set;

/**
 * グリッドの座標をキーとしたカバーキャッシュ用クラス
 *
 */
class BookGridAdapter$GridCoverCache extends ShelfUtils$CoverCache {
	final BookGridAdapter adapter;
	private final HashMap positions = new HashMap();

	public BookGridAdapter$GridCoverCache(BookGridAdapter adapter) {
		super();
		this.adapter = adapter;
	}
		
	/**
	 * 表示中のラインの中央から最も離れたカバーをキャッシュから削除する
	 */
	@Override
	protected final void evictOldest() {
		int center = adapter.statusListener.getFirstVisiblePosition() + adapter.statusListener.getVisibleCount() / 2;
		// Because the comparison is strict and starts at 0, an entry on the centre line is never
		// chosen. If every entry sits there, nothing is evicted, and on ties the first one
		// iterated wins.
		int max = 0;
		String evictKey = null;
		for (String contentsId : (Set<String>) positions.keySet()) {
			Point p = (Point) positions.get(contentsId);
			if (Math.abs(p.y - center) > max) {
				max = Math.abs(p.y - center);
				evictKey = contentsId;
			}
		}

		if (evictKey != null) {
			remove(evictKey);
			positions.remove(evictKey);
		}
	}

	public synchronized final void putCover(String contentsId, Bitmap coverImage, int line, int column) {
		super.put(contentsId, coverImage);
		// Point stores the column as x and the line as y; eviction uses only y.
		positions.put(contentsId, new Point(column, line));
	}
}
