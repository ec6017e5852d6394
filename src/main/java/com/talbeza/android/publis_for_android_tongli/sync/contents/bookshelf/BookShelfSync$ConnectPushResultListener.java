package com.talbeza.android.publis_for_android_tongli.sync.contents.bookshelf;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;

/** 本棚情報をプッシュするためのサーバ通信の結果を通知するリスナ */
interface BookShelfSync$ConnectPushResultListener {
    /**
     * 本棚一覧の投稿が完了した際に呼ばれるインタフェース
     * @param success 本棚の投稿でサーバアクセスがうまくいっていた場合は、true を、そうでない場合は false
     * @param response    サーバからのレスポンス
     */
    void onResult(boolean success, MGConnectionManager$MGResponse response);
}
