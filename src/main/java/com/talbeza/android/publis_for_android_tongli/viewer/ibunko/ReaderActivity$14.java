/*
 * Watches contents status changes and hides the loading progress bar once the open book is
 * purchased and fully downloaded. The observer removes itself after the hide is posted, or at once
 * if BookInfo is missing. The hide is posted to uiHandler rather than done inside update.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ContentsStatus;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ContentsStatusInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$14 implements Observer {
    final ReaderActivity activity;

    ReaderActivity$14(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override // java.util.Observer
    public void update(Observable observable, Object obj) {
        ObserverNotificationInfo observerNotificationInfo = (ObserverNotificationInfo) obj;
        if (observerNotificationInfo.type != ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER) {
            return;
        }
        // Without BookInfo there is no book to match, so the observer detaches for good.
        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        if (bookInfo == null) {
            Log.e("PUBLIS", "ReaderActivity:mContentsStatusObserver#update() bookInfo is null");
            observable.deleteObserver(this);
            return;
        }
        ObserverNotificationInfo$ContentsStatusInfo contentsStatusInfo = observerNotificationInfo.contentsStatusInfo;
        // All three must hold: same contents id, PURCHASED_AND_DOWNLOADED status, and no download
        // of this book still running. Otherwise the observer stays registered for later changes.
        if (contentsStatusInfo.contentsId.equals(bookInfo.getBookId()) && contentsStatusInfo.status == ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED && !this.activity.downloadManager.isDownloading(bookInfo.getBookId())) {
            observable.deleteObserver(this);
            this.activity.uiHandler.post(new ReaderActivity$14$1(this));
        }
    }
}
