/*
 * Out-of-memory recovery step that first consults the retry check; while the check returns false,
 * it frees the image decoder and page view contents, hides navigation, requests garbage
 * collection, broadcasts to this package to dismiss the loading dialog and close the activity, and
 * then reloads the book. When the check returns true, or when one of the caught errors occurs
 * during the reload, it falls back to recoverFromOutOfMemory.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.content.Intent;
import android.content.res.Resources;
import android.view.InflateException;

class ReaderActivity$34 implements Runnable {
	final ReaderActivity activity;

	ReaderActivity$34(ReaderActivity readeractivity) {
		super();
		activity = readeractivity;
	}

	@Override
	public void run() {
		// A true result skips the reload attempt entirely.
		if (activity.purchaseManager5.countRetryAndCheckLimit()) {
			activity.recoverFromOutOfMemory();
			return;
		}
		try {
			activity.releaseImageDecoder();
			activity.pageView.suspend();
			activity.pageView.release();
			activity.pageView.setContents(null);
			activity.pageView.reset();
			activity.hideNavigationIfShown();
			System.gc();
			Object obj = new Intent(ReaderActivity.ACTION_DISMISS_LOADING_DIALOG);
			((Intent) (obj)).setPackage(activity.getPackageName());
			activity.sendBroadcast(((Intent) (obj)));
			obj = new Intent(ReaderActivity.ACTION_CLOSE_ACTIVITY);
			((Intent) (obj)).setPackage(activity.getPackageName());
			activity.sendBroadcast(((Intent) (obj)));
			activity.reloadBook();
			return;
		} catch (OutOfMemoryError outofmemoryerror) {
			outofmemoryerror.printStackTrace();
		} catch (NullPointerException nullpointerexception) {
			nullpointerexception.printStackTrace();
		} catch (Resources.NotFoundException notfoundexception) {
			notfoundexception.printStackTrace();
		} catch (InflateException inflateexception) {
			inflateexception.printStackTrace();
		}
		activity.recoverFromOutOfMemory();
	}
}
