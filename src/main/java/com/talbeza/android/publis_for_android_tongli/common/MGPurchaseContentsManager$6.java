/*
 * Background loop that takes items from the cover register under coverLock, one at a time. It
 * fetches each cover outside the lock, and ends when the register is gone, empty or the task is
 * cancelled. The listener is captured at the start and called on the main thread.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.AsyncTask;

/**
 * Fetches the covers of the registered items one by one (through each item's cover renderer),
 * then tells the register's listener.
 */
class MGPurchaseContentsManager$6 extends AsyncTask<Void, Void, Void>
{
	final MGPurchaseContentsManager manager;
	private MGPurchaseContentsManager$coverLoadedListener listener;

	MGPurchaseContentsManager$6(MGPurchaseContentsManager manager)
	{
		this.manager = manager;
	}

	@Override
	protected Void doInBackground(final Void... params)
	{
		// 1 is Thread.MIN_PRIORITY, so cover fetching yields to other threads.
		Thread.currentThread().setPriority(1);
		synchronized (manager.coverLock)
		{
			// Captured once, so a register replaced later in the run does not change which
			// listener is told.
			listener = (manager.coverRetreiveRegister == null) ? null : manager.coverRetreiveRegister.getListener();
		}
		while (!isCancelled())
		{
			MGOnlineContentsListItem item;
			synchronized (manager.coverLock)
			{
				// A null register or no next item ends the loop.
				item = (manager.coverRetreiveRegister == null) ? null : manager.getNextCoverItem();
			}
			if (item == null)
			{
				break;
			}
			// Fetched outside coverLock, so registering and finishing are not blocked while a
			// cover loads.
			item.getCoverBitmap(true);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		// onPostExecute runs on the main thread and only when the task was not cancelled, so a
		// cancelled run never calls onFinish.
		if (listener != null)
		{
			listener.onFinish();
		}
	}
}
