/*
 * Runs the connection's fetchResponse on a background thread. Back on the main thread, it passes
 * any result code to MGConnectionManager.parseResultCode and then calls onComplete.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.AsyncTask;

public class MGTaskManager$AccountAuthRequest
		extends AsyncTask
{
	/**
	 * Assigned from outside this class. When it is null, the NullPointerException from the fetch
	 * is caught, the result is null, and onComplete is skipped.
	 */
	MGTaskManager$AccountAuthConnectionInterface connection;

	private MGConnectionManager$MGResponse executeRequest()
	{
		if (connection == null) {
			new RuntimeException("\"AccountAuthConnectionInterface\" has been not set.");
		}
		MGConnectionManager$MGResponse ret = null;
		// Any exception from fetchResponse is swallowed, leaving ret null.
		try {
			ret = connection.fetchResponse();
		}
		catch (Exception localException) {
		}
		return ret;
	}

	@Override
	protected Object doInBackground(Object[] arrayOfParams) {
		return executeRequest();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		MGConnectionManager$MGResponse ret = (MGConnectionManager$MGResponse)result;

		if (ret != null) {
			MGConnectionManager.parseResultCode(ret.resultCode);
		}

		if (connection != null) {
			connection.onComplete();
		}
	}
}
