/*
 * Callback for download progress; the GET methods call onProgress(0) before each request starts.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * コンテンツダウンロード時に進捗情報を受け取る
 *
 */
public interface MGConnectionManager$DownloadProgressNotifycationListener {
	public abstract void onProgress(int writtenSize);
}
