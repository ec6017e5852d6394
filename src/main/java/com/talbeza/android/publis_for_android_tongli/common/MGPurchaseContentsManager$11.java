/*
 * Reloads the contents list in the background: doInBackground calls loadContentsList(true, false)
 * off the main thread. Only after that returns does onPostExecute report the fixed resultType 7 on
 * the main thread.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.AsyncTask;

class MGPurchaseContentsManager$11 extends AsyncTask<Void, Void, Void>
{
	final int resultType;
	final MGPurchaseContentsManager manager;
	
	MGPurchaseContentsManager$11(MGPurchaseContentsManager manager)
	{
		this.manager = manager;
		
		resultType = 7;
	}

	@Override
	protected Void doInBackground(final Void... params)
	{
		manager.loadContentsList(true, false);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		manager.requestGetContentsListResult(resultType);
	}
}
