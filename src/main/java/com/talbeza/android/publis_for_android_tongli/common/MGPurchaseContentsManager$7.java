/*
 * Task that reloads the stored contents list off the main thread and then reports on the main
 * thread.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.AsyncTask;

/**
 * Reads the stored contents list again in the background, then tells the observers (status 7).
 */
class MGPurchaseContentsManager$7 extends AsyncTask<Void, Void, Void>
{
	final MGPurchaseContentsManager manager;

	MGPurchaseContentsManager$7(MGPurchaseContentsManager manager)
	{
		this.manager = manager;
	}

	@Override
	protected Void doInBackground(final Void... params)
	{
		// Runs on the background thread.
		manager.loadContentsList(true, false);
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		// access$2800 runs on the main thread before the observers are told with result 7; a
		// cancelled task skips both.
		MGPurchaseContentsManager.access$2800(manager);
		manager.requestGetContentsListResult(7);
	}
}
