/*
 * Runs inside MGContentsManager.runContentsListRead to install a newly built list. It stores the
 * list and detaches the list and header views from their parent. It then fills the list or shows
 * an empty message, re-adds the views to the container and stops the progress bar when
 * appropriate.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.view.View;
import android.view.ViewGroup;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$ContentsListOperationRunner;

import java.util.List;

class StoreContentsListView$6$1$1 implements MGContentsManager$ContentsListOperationRunner {
	final StoreContentsListView$6$1 task;

	StoreContentsListView$6$1$1(StoreContentsListView$6$1 task) {
		this.task = task;
	}

	@Override
	public final int run(List contentsList) {
		StoreContentsListView view = task.listener.view;
		view.contentsList = task.list;
		int result;
		// listView is set to null in onDetachedFromWindow, so a read that finishes after detaching
		// returns -1 without touching any views.
		if (view.listView == null) {
			result = -1;
		} else {
			ViewGroup parent = (ViewGroup) view.listView.getParent();
			if (parent != null) {
				parent.removeView(view.listView);
				parent.removeView(view.headerTextView);
			}
			if (view.contentsList.isEmpty()) {
				// コンテンツ最新化中は何もしない
				if (!view.purchaseContentsManager.isContentsListUpdating()) {
					StoreContentsListView.showEmptyMessage(view);
				}
			} else {
				StoreContentsListView$6$1.showContentsList(task, view.contentsList);
			}
			view.contentsContainer.addView(view.listView);
			//タイトルリストやオーサーリストの上にテキスト表示をする
			if (!view.contentsList.isEmpty()) {
				view.contentsContainer.addView(view.headerTextView);
			}

			// 更新中じゃない場合は プログレスバーとめる キャッシュありの場合も プログレスバーとめる
			if (!view.purchaseContentsManager.isContentsListUpdating() ||
					MGConnectionManager.isCacheEnabled()) {
				StoreContentsListView.changeProgressVisibility(view, View.GONE);
			}
			result = 0;
		}
		return result;
	}
}
