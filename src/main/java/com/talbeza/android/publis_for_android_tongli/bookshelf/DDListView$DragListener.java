/*
 * Notified each time a drag moves its target to another row.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

public interface DDListView$DragListener {
	void onDragMoved();
}
