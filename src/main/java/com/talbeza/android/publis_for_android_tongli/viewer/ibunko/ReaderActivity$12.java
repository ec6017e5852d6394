/*
 * Watches the download service for one book, the BookInfo given at construction. It forwards that
 * book's download notices to the activity as handler message codes: 7 for downloading and
 * downloaded, 11 for a finished file, 12 for a started file. Notices for other observer types or
 * other contents ids are ignored.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$12 implements Observer {
    final ReaderActivity activity;
    final BookInfo bookInfo;

    ReaderActivity$12(ReaderActivity readerActivity, BookInfo bookInfo) {
        this.activity = readerActivity;
        this.bookInfo = bookInfo;
    }

    @Override // java.util.Observer
    public void update(Observable observable, Object obj) {
        // obj must be an ObserverNotificationInfo; any other object throws ClassCastException.
        ObserverNotificationInfo observerNotificationInfo = (ObserverNotificationInfo) obj;
        if (observerNotificationInfo.type != ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
            return;
        }
        ObserverNotificationInfo$DownloadingInfo$NotifyType notifyType = observerNotificationInfo.downloadingInfo.notifyType;
        String bookId = this.bookInfo.getBookId();
        // The notice's contentsId must not be null, since equals is called on it.
        if (observerNotificationInfo.downloadingInfo.contentsId.equals(bookId)) {
            switch (notifyType) {
                case DOWNLOADINGINFO_DOWNLOADING:
                    this.activity.sendDownloadMessage(7, observerNotificationInfo.downloadingInfo);
                    break;
                case DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE:
                    this.activity.sendDownloadMessage(11, observerNotificationInfo.downloadingInfo);
                    break;
                case DOWNLOADINGINFO_DOWNLOADED:
                    this.activity.sendDownloadMessage(7, observerNotificationInfo.downloadingInfo);
                    // The observer removes itself only after a download reports result 0. A
                    // download that ends with any other result keeps it registered, so later
                    // notices for this book are still forwarded.
                    if (observerNotificationInfo.downloadingInfo.result == 0) {
                        this.activity.downloadServiceManager.deleteObserver(this);
                    }
                    break;
                case DOWNLOADINGINFO_DOWNLOAD_START_FILE:
                    this.activity.sendDownloadMessage(12, observerNotificationInfo.downloadingInfo);
                    break;
                default:
                    Log.e("PUBLIS", "ReaderActivity:error unknown notifyType" + notifyType);
                    break;
            }
        }
    }
}
