/*
 * Background task that recursively deletes each listed directory at minimum thread priority. No
 * delete result is checked, so the result is true whenever doInBackground finishes and false only
 * on cancellation. Either way StoreWebView$11$1 is posted to the view's handler.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.os.AsyncTask;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
class StoreWebView$11 extends AsyncTask {
	final StoreWebView view;
    final ArrayList directories;

	StoreWebView$11(StoreWebView view, ArrayList directories) {
		this.view = view;
		this.directories = directories;
	}

	private void notifyResult(boolean result) {
		view.handler.post(new StoreWebView$11$1(this, result));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object[] params) {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		for (String path : (ArrayList<String>) directories) {
			MGFileManager.deleteRecursively(path);
		}
        return null;
	}

	@Override
	protected void onCancelled() {
		notifyResult(false);
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult(true);
	}
}
