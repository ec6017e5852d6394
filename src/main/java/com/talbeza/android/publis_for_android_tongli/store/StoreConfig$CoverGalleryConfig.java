/*
 * Plain holder for one cover-gallery entry; StoreConfig's coverGalleryConfigs array is empty and
 * isCoverGalleryEnabled returns false.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;

class StoreConfig$CoverGalleryConfig {
    // 書籍情報のURL
    String url;
    // 書籍一覧のリスト作成メソッド
    StoreContentsArrayListCreater$ListCreateType listCreateType;
    // サムネイルを表示する際の分類基準
    SLIM_CONFIG.TagGroupType tagGroupType;
    // ViewId
    int viewId;
};
