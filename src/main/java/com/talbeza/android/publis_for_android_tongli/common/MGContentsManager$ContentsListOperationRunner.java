package com.talbeza.android.publis_for_android_tongli.common;

import java.util.List;

/**
 *  コンテンツ一覧操作のインタフェース
 */
public interface MGContentsManager$ContentsListOperationRunner {

    /**
     * 一覧の操作を処理する
     *
     * @param contentsItemList 操作対象のコンテンツデータ
     * @return 処理結果
     */
    public int run(List<MGOnlineContentsListItem> contentsItemList);
}
