/*
 * One-shot observer that waits for a status-change notification about one contentsId. It acts once
 * the item no longer matches status mask 31. update filters on notification type, id and that
 * mask, detaches itself, and hands onDeleteComplete to the main thread.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Observable;
import java.util.Observer;

class MGPurchaseContentsManager$13 implements Observer
{
	final MGPurchaseContentsManager manager;

	final String contentsId;
	final MGOnlineContentsListItem item;
	final MGPurchaseContentsManager$DeleteDownloadContentsListener listener;

	MGPurchaseContentsManager$13(
            final MGPurchaseContentsManager manager,
			final String contentsId, final MGOnlineContentsListItem item,
			final MGPurchaseContentsManager$DeleteDownloadContentsListener listener)
	{
		this.manager  = manager;
		this.contentsId = contentsId;
		this.item     = item;
		this.listener = listener;
	}

	@Override
	public void update(Observable observable, Object data)
	{
		final ObserverNotificationInfo info = (ObserverNotificationInfo)data;
		if (info.type.equals(ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER)
				&& info.contentsStatusInfo.contentsId.equals(contentsId)
				&& !item.matchesStatusMask(31))
		{
			// Removing the observer before posting makes the completion fire once, even if more
			// matching notifications follow.
			manager.deleteObserver(this);

			manager.mainThreadHandler.post(new MGPurchaseContentsManager$13$1(this));
		}
	}
}
