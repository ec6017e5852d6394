/*
 * Lets the container test whether an entry name is a download target and announce the next entry
 * name to fetch.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko.epub_fixedlayout;

public interface OCFPublisFileSystemContainer$NotifyDownloadTargetInterface {
    void onDownloadTargetChanged(String entryName);

    boolean isDownloadTarget(String entryName);
}
