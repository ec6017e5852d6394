/*
 * Observer of sync notifications for the user-dependent contents list. It ignores SYNC_START. On
 * any later state it calls access$1100 on the purchase manager with false and unregisters itself,
 * so later notifications no longer reach it. It then hands the data to $3$1$1 on a new
 * minimum-priority thread, so the refresh and commit run off the notifying thread.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncNotifyData;

import java.util.Observable;
import java.util.Observer;

class MGPurchaseContentsManager$UpdateContentsListExecutor$3$1
	implements Observer
{
	final MGPurchaseContentsManager$UpdateContentsListExecutor$3 outer;
	
	@Override
	public void update(Observable obs, Object data)
	{
		SyncNotifyData syncData = (SyncNotifyData) data;
		
		if (syncData.state != SyncNotifyData.State.SYNC_START)
		{
			MGPurchaseContentsManager.access$1100(this.outer.executor.purchaseManager, false);
			this.outer.executor.syncManager.removeObserver(this, SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND);
			Thread th = new Thread(new MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1(this, syncData));
			th.setPriority(1);
			th.start();
		}
	}
	
	MGPurchaseContentsManager$UpdateContentsListExecutor$3$1(MGPurchaseContentsManager$UpdateContentsListExecutor$3 outer)
	{
		this.outer = outer;
	}
}
