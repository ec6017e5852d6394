package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.aozora.BookAozora;
import com.talbeza.android.nfbookreader.aozora.RendererAozora;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkListItem;

/**
 * Resolves a bookmark or index item to a page off the UI thread, then calls access$8300.
 */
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
		// Without BookInfo no jump is made.
		if (bookinfo == null) {
			Log.e("PUBLIS", "ReaderActivity:pageJump() bookInfo is null");
		} else {
			// EPUB items are located by the reference stored as their subtitle.
			if (bookinfo.isEpub())
				i = activity.pageView.getPageNumOf(s);
			else {
				RendererAozora renderer = (RendererAozora) ((BookAozora) activity.pageView.getBook()).renderer;
				// Other items use their stored progress as the page; zero or negative falls back
				// to page 1.
				if (item.getProgress() > 0 && renderer instanceof RendererAozora)
					i = item.getProgress();
				else
					i = 1;
			}
			activity.postPageEvent(i);
		}
	}
}
