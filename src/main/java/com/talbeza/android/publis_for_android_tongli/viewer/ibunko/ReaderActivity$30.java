package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.os.Handler;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.nfbookreader.ProgressDialogManager;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.publis_for_android_tongli.viewer.common.IndexDialog;

import java.util.List;

class ReaderActivity$30
	implements IndexDialog.IndexListCreater {
	
	ReaderActivity$30(ReaderActivity readeractivity, BookInfo bookinfo) {
		super();
		activity = readeractivity;
		info = bookinfo;
	}

	final ReaderActivity activity;
	
	final BookInfo info;

	@Override
	public final void createIndexList(IndexDialog indexdialog, List list){
		// The progress dialog is shown only for EPUB; ReaderActivity$30$1 dismisses it later.
		if(!(activity.progressDialogManager == null) && info.isEpub()){
			activity.progressDialogManager.show(ProgressDialogManager.Situation.BOOK_CREATION);
		};
		
		// The no-argument Handler binds to the calling thread's looper, so results are delivered
		// on that thread.
		Handler handler = new ReaderActivity$30$1(this, indexdialog, list);
		TaskBroker taskbroker = new TaskBroker(null);
		// The listener is added before the task is submitted to the page view, so it is already in
		// place when the task completes with the content's index list.
		taskbroker.addListener(handler.obtainMessage(0, taskbroker));
		activity.pageView.submitTask(taskbroker);
	}
}
