/*
 * Lets the shared matcher in StoreConfig serve the store-front tag group: the creator reports
 * TAGS_STORE_FRONT and appends each displayable content whose STORE_FRONT tag matches the keyword.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.ArrayList;
import java.util.Collection;

/**
 * "storeFront"タググループをもとにコンテンツ一覧を作成する
 */
final class StoreConfig$2 implements StoreContentsArrayListCreater$ContentsArrayListCreateInterface {
    @Override
    public StoreConfig$ListCreateItem getListCreateItem() {
        return StoreConfig$ListCreateItem.TAGS_STORE_FRONT;
    }
    @Override
    public void createContentsArrayList(String keyWord, Collection contentsCache, ArrayList contentsArrayList) {
        // The keyword is matched as a single string and is not split on slashes.
        StoreConfig.createContentsArrayList(StoreConfig$ListCreateItem.TAGS_STORE_FRONT, keyWord, contentsCache, contentsArrayList);
    }
}
