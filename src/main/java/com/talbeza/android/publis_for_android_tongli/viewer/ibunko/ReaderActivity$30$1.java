/*
 * Handler that receives the finished index task from its creator and fills the dialog's list. Each
 * Index becomes a BookMarkListItem with its position as progress, its label as memo and, for EPUB
 * books, its value as subtitle. The dialog is then told its items changed, and the progress dialog
 * is dismissed unless the page view is still loading.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkListItem;
import com.talbeza.android.publis_for_android_tongli.viewer.common.IndexDialog;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

class ReaderActivity$30$1 extends Handler {
	final ReaderActivity$30 creator;
	final IndexDialog dialog;
	final List list;

	ReaderActivity$30$1(ReaderActivity$30 readeractivity$30, IndexDialog indexdialog, List list) {
		super();
		creator = readeractivity$30;
		dialog = indexdialog;
		this.list = list;
	}

	private void addIndexItems(Collection collection) {
		for (Index index : (Collection<Index>) collection) {
			BookMarkListItem bookmarklistitem = new BookMarkListItem();
			bookmarklistitem.setProgress(index.position);
			if (creator.info.isEpub() && index.value != null)
				bookmarklistitem.setSubtitle(index.value.toString());
			bookmarklistitem.setMemo(index.label);
			list.add(bookmarklistitem);
		}
	}

	@Override
	public void handleMessage(Message message) {
		// A result that arrives after the dialog was closed is dropped.
		if (!dialog.isShowing())
			return;
		TaskBroker taskbroker = (TaskBroker) message.obj;
		assert taskbroker.isDone();
		// A cancelled task closes the dialog instead of filling it.
		if (taskbroker.isCancelled()) {
			dialog.dismiss();
			return;
		}
		List result;
		try {
			result = (List) taskbroker.getUninterruptibly();
		} catch (ExecutionException e) {
			// A failed task becomes an AssertionError, so that failure is not handled here.
			throw new AssertionError(e);
		}
		addIndexItems(result);
		dialog.notifyItemsChanged();
		if (creator.activity.progressDialogManager != null && !creator.activity.pageView.isLoading())
			creator.activity.progressDialogManager.dismiss();
	}
}
