/*
 * Creator that passes TAGS_SORT50ON to StoreConfig.createContentsArrayList, which maps it to the
 * SORT50ON tag group and appends matching contents to the caller's list.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.ArrayList;
import java.util.Collection;

/**
 * "sort50on"タググループをもとにコンテンツ一覧を作成する
 */
final class StoreConfig$3 implements StoreContentsArrayListCreater$ContentsArrayListCreateInterface {
    @Override
    public StoreConfig$ListCreateItem getListCreateItem() {
        return StoreConfig$ListCreateItem.TAGS_SORT50ON;
    }
    @Override
    public void createContentsArrayList(String keyWord, Collection contentsCache, ArrayList contentsArrayList) {
        // Matches are appended, so the caller clears contentsArrayList first if it wants only this
        // keyword's results.
        StoreConfig.createContentsArrayList(StoreConfig$ListCreateItem.TAGS_SORT50ON, keyWord, contentsCache, contentsArrayList);
    }
}
