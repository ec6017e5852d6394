/*
 * Callbacks through which the shelf list reports checked shelves, one selected shelf and a
 * drag-drop reorder.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.ArrayList;

public interface BookshelfListView$ShelfChangeListListener {
	boolean onShelvesChecked(ArrayList shelves);
	
	void onShelfChecked(Bookshelf shelf);
	
	void onShelfSelected(int shelfIndex);
	
	void onShelfMoved(int fromShelfIndex, int toShelfIndex);
}
