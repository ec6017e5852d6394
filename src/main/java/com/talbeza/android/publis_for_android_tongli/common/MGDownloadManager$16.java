/*
 * Looks under listLock for the first licensed download request whose checkRequestItem value equals
 * the requested type, and reports it only if downloadServiceManager says its contents are
 * downloading. The caller passes a one-element array that receives the match.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.ArrayList;
import java.util.List;

/** 指定タイプ（＝優先度）と一致するDLリクエストを検索する際に使用する、{@link MGContentsManager$ContentsListOperationRunner}の実装です。 */
class HeadRequestChecker implements MGContentsManager$ContentsListOperationRunner {
    MGDownloadManager manager;
    MGDownloadManager$DlReqInfo[] mResult;
    int mReqType;

    /** @param result 検索して見つかったDLリクエスト情報の格納先 */
    HeadRequestChecker(MGDownloadManager manager, int reqType, MGDownloadManager$DlReqInfo[] result) {
        this.manager = manager;
        this.mReqType = reqType;
        this.mResult = result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int run(List operationList) {
        int ret = 1; // 戻り値：0=指定タイプが存在 1=指定タイプが存在しない

        // すべてのリクエストを走査して、指定されたタイプ（＝優先度）と一致するものを見つける
        synchronized (manager.listLock) {
            for (MGDownloadManager$DlReqInfo info : (ArrayList<MGDownloadManager$DlReqInfo>) manager.downloadList) {
                // ライセンス情報を持たないリクエストは無視する
                if (info.license != null) {
                    // The loop stops at the first license-bearing match even when it is not
                    // downloading; with requests A and B both of the type and only B downloading,
                    // the result is 1 and mResult is left unchanged.
                    if (mReqType == manager.checkRequestItem(info)) {
                        // 指定優先度のリクエストが見つかった場合は、downloadServiceManagerにもリクエストが存在することをチェックする
                        if (manager.downloadServiceManager.isDownloading(info.license.contentsId)) {
                            // リクエストが見つかった場合のみ、結果の格納先に値を格納する
                            mResult[0] = info;
                            ret = 0;
                        }
                        break;
                    }
                }
            }
        }

        return ret;
    }
}
