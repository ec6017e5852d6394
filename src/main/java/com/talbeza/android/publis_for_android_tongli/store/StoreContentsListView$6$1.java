/*
 * Task posted to the UI thread once a list has been built. run hands a reader to the contents
 * manager, which calls back into showContentsList to bind the list. The adapter is created once,
 * with a row layout and selection listener chosen by list type; later lists only replace its data.
 * After binding, the task restarts service-manager observation and notifies the registered
 * data-set observers.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;

import java.util.List;

class StoreContentsListView$6$1 implements Runnable {
	final StoreContentsListView$6 listener;
	final List list;
	final StoreContentsArrayListCreater$ListCreateType type;

	StoreContentsListView$6$1(StoreContentsListView$6 listener, List listData, StoreContentsArrayListCreater$ListCreateType listType) {
		this.listener = listener;
		list = listData;
		type = listType;
	}

	// 作成された一覧をリストに設定する
	static void showContentsList(StoreContentsListView$6$1 task, List list) {
		StoreContentsListView view = task.listener.view;
		view.listView.setDividerHeight(view.context.getResources().getDimensionPixelSize(2131296312));
		view.listView.setEnabled(true);
		view.headerTextView.bringToFront();
		view.headerTextView.getBackground().setAlpha(view.context.getResources().getInteger(2131492884));

		// On the first list, TITLE and AUTHOR lists use one row layout and open a series/author
		// child on selection. Every other type uses another layout and opens the contents detail.
		if (view.adapter == null) {
			StoreListViewAdapter$OnListSelectedListener selectedListener;
			if (task.type == StoreContentsArrayListCreater$ListCreateType.TITLE ||
					task.type == StoreContentsArrayListCreater$ListCreateType.AUTHOR) {
				view.adapter = new StoreListViewAdapter(view.context, 2130903104, list, view.fileManager, view.purchaseContentsManager);
				selectedListener = view.seriesAuthorSelectedListener;
			} else {
				view.adapter = new StoreListViewAdapter(view.context, 2130903168, list, view.fileManager, view.purchaseContentsManager);
				selectedListener = view.contentsSelectedListener;
			}

			view.listView.setAdapter(view.adapter);

			// Only TITLE and AUTHOR lists track scrolling, which keeps the header text in step
			// with the first visible row.
			if (task.type == StoreContentsArrayListCreater$ListCreateType.TITLE ||
					task.type == StoreContentsArrayListCreater$ListCreateType.AUTHOR) {
				view.listView.setStoreListViewOnScrollListener(view.scrollListener);
			}

			view.adapter.setOnListSelectedListener(selectedListener);
			view.adapter.setPurchaseListener(view.storeCommon.priceButtonClickedListener);
			view.adapter.setDownloadListener(view.storeCommon.lookInsideButtonClickedListener);
		} else {
			view.listView.setAdapter(view.adapter);
			view.adapter.setContentsList(list);
		}

		view.observeServiceManager();

		view.dataSetObservable.notifyChanged();
	}

	@Override
	public void run() {
		// Skips the read entirely once the screen has been detached.
		if (!listener.view.detached) {
			StoreContentsListView$6$1$1 runner = new StoreContentsListView$6$1$1(this);
			MGContentsManager.runContentsListRead(runner);
		}
	}
}
