package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.view.View;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;

class ReaderActivity$23 implements android.view.View.OnClickListener {
	final ReaderActivity activity;
	final BookInfo info;

	ReaderActivity$23(ReaderActivity readeractivity, BookInfo bookinfo) {
		super();
		activity = readeractivity;
		info = bookinfo;
	}

	@Override
	public void onClick(View view) {
		// Nothing happens when the book has no online contents entry.
		MGOnlineContentsListItem mgonlinecontentslistitem = MGPurchaseContentsManager.getContentsItem(info.getBookId());
		if (mgonlinecontentslistitem != null) {
			// The book id is read again from the shared Config BookInfo, not from the captured
			// info.
			BookInfo bookinfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
			boolean flag = MGContentsManager.isPurchased(bookinfo.getBookId());
			// The last argument is true when the item is fully downloaded or free, and false
			// otherwise.
			if (mgonlinecontentslistitem.isDownloadComplete() || mgonlinecontentslistitem.isFree())
				ReaderActivity.access$4000(activity, bookinfo.getBookId(), flag, true);
			else
				ReaderActivity.access$4000(activity, bookinfo.getBookId(), flag, false);
		}
	}
}
