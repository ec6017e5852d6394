/*
 * Observer that runs a deferred action at most once. A caller registers it with access$300. When
 * the download service reports DOWNLOADED for the item's contents ID, update unregisters it and
 * runs access$700 with the stored arguments, unless access$200 has already marked it done. The
 * done flag, guarded by this object's monitor, makes the direct run and the notice exclusive.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;

/**
 * The action cancelDownloadingAndDoAction waits to run: when the download could not be cancelled
 * at once, the service's DOWNLOADED notice for the item (the cancel taking effect) runs it.
 */
class MGPurchaseContentsManager$1InnerCancelDownloading implements Observer
{
	final MGPurchaseContentsManager manager;
	final MGOnlineContentsListItem item;
	final MGPurchaseContentsManager$ACTION_TYPE type;
	final Context context;
	final boolean forceDownload;
	final MGTaskManager$ConnectionNotifyListener listener;
	final boolean checkFiles;
	final boolean addToHead;
	final boolean waitNotify;
	/**
	 * Set under the monitor; whichever of access$200 and update sets it first wins.
	 */
	private boolean done = false;

	MGPurchaseContentsManager$1InnerCancelDownloading(MGPurchaseContentsManager manager, MGOnlineContentsListItem item,
			MGPurchaseContentsManager$ACTION_TYPE type, Context context, boolean forceDownload,
			MGTaskManager$ConnectionNotifyListener listener, boolean checkFiles, boolean addToHead, boolean waitNotify)
	{
		this.manager = manager;
		this.item = item;
		this.type = type;
		this.context = context;
		this.forceDownload = forceDownload;
		this.listener = listener;
		this.checkFiles = checkFiles;
		this.addToHead = addToHead;
		this.waitNotify = waitNotify;
	}

	/** The action ran directly. */
	static void access$200(MGPurchaseContentsManager$1InnerCancelDownloading downloading)
	{
		synchronized (downloading)
		{
			downloading.done = true;
		}
	}

	static void access$300(MGPurchaseContentsManager$1InnerCancelDownloading downloading)
	{
		downloading.manager.downloadManager.downloadServiceManager.addObserver(downloading);
	}

	static void access$400(MGPurchaseContentsManager$1InnerCancelDownloading downloading)
	{
		downloading.manager.downloadManager.downloadServiceManager.deleteObserver(downloading);
	}

	@Override
	public void update(Observable observable, Object data)
	{
		ObserverNotificationInfo info = (ObserverNotificationInfo) data;
		// Other observer types, other notice kinds and other items are ignored; item.contentsId
		// must be non-null here.
		if (info.type != ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER
				|| info.downloadingInfo.notifyType != ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED
				|| !item.contentsId.equals(info.downloadingInfo.contentsId))
		{
			return;
		}
		// Unregisters before the done check, so the observer is removed on the first matching
		// notice even when the action has already run.
		access$400(this);
		synchronized (this)
		{
			if (done)
			{
				return;
			}
			done = true;
		}
		// Runs after the monitor is released, so the action never executes while holding this
		// object's lock.
		MGPurchaseContentsManager.access$700(manager, type, item, forceDownload, listener, checkFiles, addToHead, waitNotify);
	}
}
