/*
 * Callbacks that OperateRemoteZipFile calls from its background task, in declaration order. Later
 * steps are skipped on cancel, on failure, or on a 304 response.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;

public interface OperateRemoteZipFile$ReceiveAndExtractZipListener {

    /** ダウンロード開始 */
    void onStart();

    /** レスポンス受信 */
    void onResponse(MGConnectionManager$MGResponse response);

    /** 受信完了 */
    void onDownloaded();

    /** 解凍完了 */
    void onFinished(boolean success);

}
