/*
 * Index dialog listener that passes the item the user adopts to the activity's moveToBookmark,
 * which jumps to it.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkListItem;
import com.talbeza.android.publis_for_android_tongli.viewer.common.IndexDialog;

class ReaderActivity$31 implements IndexDialog.OnDoneIndexAdoptionListener {
	final ReaderActivity activity;

	ReaderActivity$31(ReaderActivity readeractivity) {
		super();
		activity = readeractivity;
	}

	@Override
	public final void onIndexAdopted(BookMarkListItem bookmarklistitem) {
		activity.moveToBookmark(bookmarklistitem);
	}
}
