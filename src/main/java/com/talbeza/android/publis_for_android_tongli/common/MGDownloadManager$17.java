/*
 * Returns the highest checkRequestItem value among download requests that carry a license,
 * scanning downloadList under listLock.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.ArrayList;
import java.util.List;

/** 処理対象リクエストセット内の最大優先度を取得する際に使用する、{@link MGContentsManager$ContentsListOperationRunner}の実装です。 */
class MaxReqPriorityGetter implements MGContentsManager$ContentsListOperationRunner {
    MGDownloadManager manager;

    MaxReqPriorityGetter(MGDownloadManager manager) {
        this.manager = manager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int run(List operationList) {
        int maxPriority;
        // すべてのリクエストを走査して最大の優先度を見つける
        synchronized (manager.listLock) {
            // -1 is returned when the list is empty or no request has a license; for values 1, 3
            // and 2 the result is 3.
            maxPriority = -1;
            for (MGDownloadManager$DlReqInfo info : (ArrayList<MGDownloadManager$DlReqInfo>) manager.downloadList) {
                // Computed for every request, but only used once the license check below passes.
                int p = manager.checkRequestItem(info);
                // ライセンス情報を持たないリクエストは無視する
                if (info.license != null) {
                    if (p > maxPriority) {
                        maxPriority = p;
                    }
                }
            }
        }

        return maxPriority;
    }
}
