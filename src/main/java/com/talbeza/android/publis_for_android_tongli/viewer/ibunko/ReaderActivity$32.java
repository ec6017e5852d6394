/*
 * Background thread that resolves a bookmark or index item to a page number and posts a page event
 * for it. EPUB items are looked up by their subtitle, and other items by an aozora-index reference
 * built from the memo. Nothing is posted when no book is stored in Config.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.aozora.BookAozora;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkListItem;

class ReaderActivity$32 extends Thread {
	final ReaderActivity activity;
	final BookMarkListItem item;

	ReaderActivity$32(ReaderActivity readeractivity, BookMarkListItem bookmarklistitem) {
		super();
		activity = readeractivity;
		item = bookmarklistitem;
	}

	@Override
	public void run() {
		int i = 0;
		String s = item.getSubtitle();
		BookInfo bookinfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
		if (bookinfo == null) {
			Log.e("PUBLIS", "ReaderActivity:pageJump() bookInfo is null");
		} else {
			if (bookinfo.isEpub())
				i = activity.pageView.getPageNumOf(s);
			else {
				// Other items are found by their headline (the label); one not found falls back
				// to page 1.
				i = Math.max(1, ((BookAozora) activity.pageView.getBook()).toPageNumber("aozora-index:" + item.getMemo()));
			}
			activity.postPageEvent(i);
		}
	}
}
