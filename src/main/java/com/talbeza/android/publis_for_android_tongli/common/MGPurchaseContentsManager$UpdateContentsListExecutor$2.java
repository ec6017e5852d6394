/*
 * Background task for one contents-list request for a cid. doInBackground runs at the lowest
 * thread priority and calls ConnectV1Contents.buildContentsUrl, adding the slim tag group and tab
 * names only when useSlim is set. onPostExecute treats the result as an MGResponse. Every
 * completion first calls access$1800 on the executor. After that, a cancellation is reported as
 * -7, an error code other than 0 or 11 goes to access$300, and 0 or 11 flow through access$200,
 * access$2200, access$2300, access$700 and access$800.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.AsyncTask;

import com.talbeza.android.publis_for_android_tongli.common.connect.ConnectV1Contents;

class MGPurchaseContentsManager$UpdateContentsListExecutor$2
	extends AsyncTask
{
	final MGPurchaseContentsManager$UpdateContentsListExecutor executor;
	final String cid;
	final boolean useSlim;
	final boolean notifyOnError;
	
	@Override
	protected Object doInBackground(Object[] args)
	{
		// Priority 1 is Thread.MIN_PRIORITY, so this request yields to other threads.
		Thread.currentThread().setPriority(1);
		
		return ConnectV1Contents.buildContentsUrl(this.executor.purchaseManager.context, null, "MV55", "1.2.0", this.cid, SLIM_CONFIG.CONTENT_FORMATS, this.useSlim ? SLIM_CONFIG.DEFAULT_TAG_GROUP.toString().toLowerCase() : null, this.useSlim ? SLIM_CONFIG.TAB_NAMES : null, null);
	}
	
	@Override
	public void onCancelled()
	{
		// A cancelled task still calls access$1800 first, then reports -7 with the executor's
		// reply and a null response.
		MGPurchaseContentsManager$UpdateContentsListExecutor.access$1800(this.executor);
		MGPurchaseContentsManager$UpdateContentsListExecutor.access$400(this.executor, -7, this.executor.reply, null);
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		MGConnectionManager$MGResponse response = (MGConnectionManager$MGResponse) result;
		MGPurchaseContentsManager$UpdateContentsListExecutor.access$1800(this.executor);
		
		// When the executor is already finishing, the result is dropped without any report.
		if (!this.executor.finishing)
		{
			if (this.isCancelled())
			{
				MGPurchaseContentsManager$UpdateContentsListExecutor.access$400(this.executor, -7, this.executor.reply, null);
			}
			else
			{
				int resultcode;
				
				// A null response is replaced by an empty one whose resultCode is null. It is
				// mapped to -4, which then takes the error path through access$300.
				if (response == null)
				{
					response = new MGConnectionManager$MGResponse();
					response.resultCode = null;
					resultcode = -4;
				}
				else
				{
					resultcode = MGConnectionManager.parseResultCode(response.resultCode);
				}
				
				if (resultcode != 0 && 11 != resultcode)
				{
					MGPurchaseContentsManager$UpdateContentsListExecutor.access$300(this.executor, resultcode, response, this.notifyOnError);
				}
				else
				{
					byte[] body = response.body;
					int total = response.totalPages;
					
					// Code 11 is treated as success with an empty body. For example, if getPage()
					// returns 2, total becomes 3 and emptyJson is processed in place of the body.
					if (resultcode == 11)
					{
						body = MGPurchaseContentsManager$UpdateContentsListExecutor.emptyJson;
						total = this.executor.getPage() + 1;
					}
					
					MGPurchaseContentsManager$UpdateContentsListExecutor.access$200(this.executor, total);
					// old_total and old_accessible are read after access$200 and before
					// access$2200, and they are passed to access$800 together with the success
					// flag from access$2300.
					int old_total = this.executor.getPage();
					int old_accessible = this.executor.getMaxPage();
					MGPurchaseContentsManager$UpdateContentsListExecutor.access$2200(this.executor);
					boolean success = MGPurchaseContentsManager$UpdateContentsListExecutor.access$2300(this.executor);
					MGPurchaseContentsManager$UpdateContentsListExecutor.access$700(this.executor, success, response);
					MGPurchaseContentsManager$UpdateContentsListExecutor.access$800(this.executor, body, response, this.notifyOnError, success, old_total, old_accessible);
				}
			}
		}
	}
	
	MGPurchaseContentsManager$UpdateContentsListExecutor$2(MGPurchaseContentsManager$UpdateContentsListExecutor executor, String cid, boolean use_slim, boolean notify_on_error)
	{
		this.executor = executor;
		this.cid = cid;
		this.useSlim = use_slim;
		this.notifyOnError = notify_on_error;
	}
}
