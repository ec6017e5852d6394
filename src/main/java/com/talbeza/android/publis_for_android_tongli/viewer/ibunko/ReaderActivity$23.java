/*
 * Click listener that looks up the online catalogue entry for the captured book and, when one
 * exists, opens the content-buy dialog for the book currently stored in Config. It passes the
 * purchased state and whether the entry is already downloaded or free; when no entry is found,
 * nothing happens.
 */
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
		MGOnlineContentsListItem mgonlinecontentslistitem = MGPurchaseContentsManager.getOnlineContentsItem(info.getBookId());
		if (mgonlinecontentslistitem != null) {
			BookInfo bookinfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
			// Boolean.TRUE.equals treats a null purchase state as not purchased.
			boolean flag = Boolean.TRUE.equals(mgonlinecontentslistitem.isAlreadyPurchased());
			// The third argument is true for a completed download or a free item and false
			// otherwise.
			if (mgonlinecontentslistitem.isDownloadComplete() || mgonlinecontentslistitem.isFree())
				activity.showContentBuyDialog(bookinfo.getBookId(), flag, true);
			else
				activity.showContentBuyDialog(bookinfo.getBookId(), flag, false);
		}
	}
}
