/*
 * Receives a finished drag's start and end rows, with headers excluded.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

public interface DDListView$DropListener {
	
	void onDrop(int from, int to);
}
