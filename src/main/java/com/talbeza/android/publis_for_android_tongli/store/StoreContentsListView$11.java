/*
 * Observer on the purchase contents manager that reacts to contents-list notifications while the
 * screen is attached. When a list was received or completed, it either redraws the rows or
 * requests a new list. In list mode it also shows or hides the progress bar as loading starts or
 * completes.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.view.View;

import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class StoreContentsListView$11 implements Observer {
	final StoreContentsListView view;

	StoreContentsListView$11(StoreContentsListView view) {
		this.view = view;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (!view.detached) {
			// The cast requires every notification from this observable to carry an
			// ObserverNotificationInfo.
			ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo) data;
			if (notificationInfo.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
				if (notificationInfo.contentsListInfo.received || notificationInfo.contentsListInfo.completed) {
					// A status of 3 with a non-empty current list only needs a redraw. Any other
					// case rebuilds the list through getTopChild.
					if (notificationInfo.contentsListInfo.status == 3 &&
							view.contentsList != null &&
							!view.contentsList.isEmpty()) {
						view.notifyListChanged();
					} else {
						view.getTopChild();
					}
				}
				if (view.listEnabled) {
					if (notificationInfo.contentsListInfo.completed) {
						StoreContentsListView.changeProgressVisibility(view, View.GONE);
					} else if (notificationInfo.contentsListInfo.started) {
						StoreContentsListView.changeProgressVisibility(view, View.VISIBLE);
					}
				}
			}
		}
	}
}
