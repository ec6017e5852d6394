package com.talbeza.android.publis_for_android_tongli.util;

import java.util.ArrayList;

/**
 * CoverUtils.deleteChangedCoversの結果を受けるリスナ
 */
public interface CoverUtils$DeleteCoverListener {
    /** @param contentsIds 表紙を削除したコンテンツIDの一覧 */
    void onCoversDeleted(ArrayList contentsIds);
}
