/*
 * Receives an order check's parsed result code, order bytes, purchase date, content id and request
 * info.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Date;

public abstract interface MGTaskManager$CheckOrderConnectionListener {

    public abstract void onCheckOrderResult(int resultCode, byte[] orderInfo, Date purchasedDate, String contentId, MGDownloadManager$DlReqInfo dlReqInfo);
}
