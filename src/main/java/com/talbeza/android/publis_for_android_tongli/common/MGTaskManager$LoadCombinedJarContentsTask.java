package com.talbeza.android.publis_for_android_tongli.common;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * The constructor sets neither manager nor listener; both must be assigned before execute.
 */
public class MGTaskManager$LoadCombinedJarContentsTask
		extends AsyncTask
{
	MGTaskManager manager;
	private MGTaskManager$LoadCombinedJarContentsListener listener;

	public MGTaskManager$LoadCombinedJarContentsTask()
	{
	}

	/**
	 * Returns false when no readable storage exists or on the first IOException. Each group id
	 * indexes CombinedDelivery.EMPTY_STRINGS, so it must lie within that array.
	 */
	private Boolean loadCombinedJars(Integer[] groupIds) {
		String externalDir = MGFileManager.findReadableStoragePath();

		if (externalDir == null) {
			return Boolean.valueOf(false);
		}

		for (int i = 0; i < groupIds.length; i++) {
			try {
				this.manager.fileManager.copyFile(CombinedDelivery.EMPTY_STRINGS[groupIds[i].intValue()], externalDir, null);
			}
			catch (IOException e) {
				return Boolean.valueOf(false);
			}
		}

		return Boolean.valueOf(true);
	}

	@Override
	protected Object doInBackground(Object[] anyParam)
	{
		Integer[] params = (Integer[])anyParam;
		return loadCombinedJars(params);
	}

	@Override
	protected void onPostExecute(Object anyResult)
	{
		Boolean result = (Boolean)anyResult;
		this.listener.onLoadComplete();
	}
}
