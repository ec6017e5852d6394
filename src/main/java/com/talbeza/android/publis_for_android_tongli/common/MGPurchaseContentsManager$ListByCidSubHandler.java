/*
 * A Handler on a supplied looper that can cancel every executor in the manager's
 * listByCidExecutors list. For each executor it removes any pending post of it, cancels the
 * FutureTask, and marks it cancelled and posts -7 "L04" only if it had neither started nor been
 * cancelled. This repeats the check in access$200, so the cancellation result is posted at most
 * once per executor.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;

class MGPurchaseContentsManager$ListByCidSubHandler
	extends Handler
{
	final MGPurchaseContentsManager manager;
	
	public MGPurchaseContentsManager$ListByCidSubHandler(MGPurchaseContentsManager manager, Looper looper)
	{
		super(looper);
		this.manager = manager;
	}
	
	public final void cancelAll()
	{
		// The list must be an ArrayList, otherwise this cast throws.
		ArrayList lis = (ArrayList) this.manager.listByCidExecutors;
		Iterator iter = lis.iterator();
		
		while (iter.hasNext())
		{
			MGPurchaseContentsManager$ListByCidExecutor target = (MGPurchaseContentsManager$ListByCidExecutor) iter.next();
			this.removeCallbacks(target);
			target.cancel(true);
			
			synchronized (target)
			{
				if (target.started || target.cancelled)
				{
					continue;
				}
				
				target.cancelled = true;
			}
			
			target.postResult(target.listener, -7, null, "L04");
		}
	}
}
