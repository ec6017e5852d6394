/*
 * A FutureTask that fetches contents info for a list of cids and reports one result to a listener
 * through its Handler. run() marks the task started and works out which cids are missing from
 * memory. It then either posts success at once or starts a ContentsListByCid request, whose reply
 * flows through $2 and $2$1. After that it blocks on a one-shot latch that $4 releases once the
 * result is delivered. The started and cancelled flags are guarded by the executor's monitor, so a
 * cancellation before the start and a run exclude each other.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.connect.ContentsListByCid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

class MGPurchaseContentsManager$ListByCidExecutor
	extends FutureTask
{
	private final Context context;
	private final List cids;
	final MGTaskManager$GetContentsListConnectionListener listener;
	final boolean forceUpdate;
	final boolean useContentsV2;
	final boolean refreshOnSave;
	MGAccountManager accountManager;
	MGPurchaseContentsManager purchaseManager;
	/**
	 * The Handler is bound to the looper of the thread that constructs the executor, so every
	 * result and every $2$1 continuation run on that thread. Constructing it on a thread without a
	 * looper throws.
	 */
	final Handler handler = new Handler();
	/**
	 * $4 counts this down once, after the result is delivered; run() waits on it, so the task
	 * stays running until then.
	 */
	final CountDownLatch latch = new CountDownLatch(1);
	/**
	 * started and cancelled are read and written only under the executor's lock. Once either one
	 * is set, the other path backs off.
	 */
	boolean started = false;
	boolean cancelled = false;
	
	public MGPurchaseContentsManager$ListByCidExecutor(Context context, List cids, MGTaskManager$GetContentsListConnectionListener l, boolean forceUpdate, boolean useContentsV2, boolean refreshOnSave)
	{
		super(new MGPurchaseContentsManager$ListByCidExecutor$1(), null);
		this.context = context;
		this.cids = cids;
		this.listener = l;
		this.forceUpdate = forceUpdate;
		this.useContentsV2 = useContentsV2;
		this.refreshOnSave = refreshOnSave;
	}
	
	/**
	 * Cancels only a task that has not begun. If the task has started or was already cancelled, it
	 * does nothing; otherwise it marks the task cancelled and posts -7 "L04" once, and run() then
	 * returns at its first check.
	 */
	static void access$200(MGPurchaseContentsManager$ListByCidExecutor executor)
	{
		synchronized (executor)
		{
			if (executor.started || executor.cancelled)
			{
				return;
			}
			
			executor.cancelled = true;
		}
		
		executor.postResult(executor.listener, -7, null, "L04");
	}
	
	/**
	 * Must be called before run(). Without a purchase manager, run() posts -7 "L04" and never
	 * contacts the server.
	 */
	static void access$300(MGPurchaseContentsManager$ListByCidExecutor executor, MGPurchaseContentsManager purchaseManager, MGAccountManager accountManager)
	{
		executor.purchaseManager = purchaseManager;
		executor.accountManager = accountManager;
	}
	
	@Override
	public void run()
	{
		synchronized (this)
		{
			if (this.cancelled)
			{
				return;
			}
			
			this.started = true;
		}
		
		if (this.purchaseManager != null && this.cids != null)
		{
			// This is FutureTask's own cancellation state, which is separate from the cancelled
			// field set by access$200 and cancelAll.
			if (this.isCancelled())
			{
				this.postResult(this.listener, -7, null, "L04");
			}
			else
			{
				final List cids = this.cids;
				final MGTaskManager$GetContentsListConnectionListener listener = this.listener;
				MGTaskManager$GetContentsListConnectionListener inner = new MGPurchaseContentsManager$ListByCidExecutor$2(this, listener, cids);
				List missing = this.filterMissing(cids);
				if (missing == null)
				{
					// The memory lookup failed, so every cid is fetched.
					missing = cids;
				}
				
				// When every cid is already in memory, for example cids [a, b] both present with
				// forceUpdate false, success 0 with "000" is posted and no request is made.
				if (missing.isEmpty())
				{
					Log.i("PUBLIS", "MGPurchaseContentsManager::requestContentsListByCid#run() no need to retreive contents info because it has already been exist on Memory");
					this.postResult(listener, 0, null, "000");
				}
				else
				{
					ContentsListByCid req = new ContentsListByCid(this.context, this.accountManager, MGConnectionManager.V1_CONTENTS_URL);
					req.fetchContentsList(missing, inner);
				}
				
				// Waiting here keeps run() from completing until $4 counts down, on both the
				// immediate-success path and the fetch path.
				try
				{
					this.latch.await();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			Log.e("PUBLIS", "MGPurchaseContentsManager ListByCidExecutor#run() end. can not run without necessary data");
			this.postResult(this.listener, -7, null, "L04");
		}
	}
	
	/**
	 * Always posts instead of calling directly, so the listener, access$800 and the latch release
	 * happen on the handler thread even when run() calls this from a worker thread.
	 */
	final void postResult(MGTaskManager$GetContentsListConnectionListener l, int resultcode, byte[] response, String msg)
	{
		this.handler.post(new MGPurchaseContentsManager$ListByCidExecutor$4(this, l, resultcode, response, msg));
	}
	
	// Returns the cids that still have to be fetched, or null when the lookup failed.
	final List filterMissing(final List cids)
	{
		final List missing_cids = new ArrayList();
		MGContentsManager$ContentsListOperationRunner runner = new MGPurchaseContentsManager$ListByCidExecutor$3(this, cids, missing_cids);
		
		// The scan runs inside runContentsListWrite. A non-zero code gives null, and callers
		// handle null differently: run() fetches every cid, while $2$1 posts -7.
		int resultcode = MGContentsManager.runContentsListWrite(runner);
		
		return resultcode != 0 ? null : missing_cids;
	}
}
