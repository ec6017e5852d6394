/*
 * Downloads one file in the background through MGConnectionManager.downloadFile, passing itself as
 * a Cancellable. A single int result is then reported to the listener.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.AsyncTask;

public class MGTaskManager$DownloadConnectionTask
		extends AsyncTask
		implements MGTaskManager$Cancellable
{
	final MGTaskManager manager;
	private final MGTaskManager$DownloadConnectionListener listener;
	private final MGConnectionManager$DownloadProgressNotifycationListener progressListener;

	public MGTaskManager$DownloadConnectionTask(MGTaskManager manager, MGTaskManager$DownloadConnectionListener listener, MGConnectionManager$DownloadProgressNotifycationListener progressListener)
	{
		super();
		this.manager = manager;
		this.listener = listener;
		this.progressListener = progressListener;
	}

	@Override
	public final boolean isTaskCancelled() {
		return isCancelled();
	}

	@Override
	protected Object doInBackground(Object[] someParam) {
		String[] params = (String[])someParam;
		// Four parameters are required, in the order built by MGTaskManager.download: content id,
		// bookshelf id, user id, signature. Otherwise the result is null and the listener gets -4.
		if (4 != params.length) {
			return null;
		}

		return MGConnectionManager.downloadFile(params[0], params[1], params[2], params[3], this.progressListener, this, this.manager.fileManager);
	}

	@Override
	protected void onCancelled() {
		// After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so the listener
		// sees -7 and never a server code.
		if (this.listener != null)
			listener.onDownloadResult(-7);
	}

	@Override
	protected void onPostExecute(Object obj)
	{
		MGConnectionManager$MGResponse ret = (MGConnectionManager$MGResponse)obj;
		if (ret != null)
		{
			int resultCode = MGConnectionManager.parseResultCode(ret.resultCode);

			if (this.listener != null) {
				listener.onDownloadResult(resultCode);
			}
		}
		else if (this.listener != null) {
			listener.onDownloadResult(-4);
		}
	}
}
