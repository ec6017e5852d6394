/*
 * Creator for TAGS_HIDDEN_CONTENT on the multi-keyword path: the keyword is split on "/", each
 * part is matched in the HIDDEN_CONTENT tag group, and contents already listed by contentsId are
 * skipped.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 非表示作品一覧
 */
final class StoreConfig$8 implements StoreContentsArrayListCreater$ContentsArrayListCreateInterface {
    @Override
    public StoreConfig$ListCreateItem getListCreateItem() {
        return StoreConfig$ListCreateItem.TAGS_HIDDEN_CONTENT;
    }

    @Override
    public void createContentsArrayList(String keyWord, Collection contentsCache, ArrayList contentsArrayList) {
        StoreConfig.createMultiKeywordContentsArrayList(StoreConfig$ListCreateItem.TAGS_HIDDEN_CONTENT, keyWord, contentsCache, contentsArrayList);
    }
}
