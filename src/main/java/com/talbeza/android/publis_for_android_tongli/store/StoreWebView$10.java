/*
 * Background task that copies the temporary cache directory into the cache directory through the
 * view's file manager, at minimum thread priority. Every outcome, including cancellation, ends in
 * notifyResult, which posts StoreWebView$10$2 to the view's handler.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.os.AsyncTask;

@SuppressWarnings("rawtypes")
class StoreWebView$10 extends AsyncTask {
	final StoreWebView view;
    final String tempDir;
	final String cacheDir;

	StoreWebView$10(StoreWebView view, String tempDir, String cacheDir) {
		this.view = view;
		this.tempDir = tempDir;
        this.cacheDir = cacheDir;
	}

	private void notifyResult(boolean result) {
		view.handler.post(new StoreWebView$10$2(this, result));
	}

	@Override
	protected Object doInBackground(Object[] params) {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        return view.fileManager.copyFilesFromDirToDir(tempDir, cacheDir, new StoreWebView$10$1(this, this));
	}

	@Override
	protected void onCancelled() {
		notifyResult(false);
	}

	@Override
	public void onPostExecute(Object result) {
		Boolean bool = (Boolean) result;
		// A null result counts as a failed copy.
		if (bool == null)
			bool = Boolean.valueOf(false);
		notifyResult(bool.booleanValue());
	}
}
