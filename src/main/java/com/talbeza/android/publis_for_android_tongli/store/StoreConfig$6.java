/*
 * Creator for GENRE that uses the multi-keyword path. A keyword such as "A/B" is matched part by
 * part in the GENRE tag group, and later parts add only contents whose contentsId is not yet
 * listed.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.ArrayList;
import java.util.Collection;

/**
 * "Genre"を元にリストを取得する(スラッシュ"/"区切りの場合には各キーワードの結果をまとめる)
 */
final class StoreConfig$6 implements StoreContentsArrayListCreater$ContentsArrayListCreateInterface {
    @Override
    public StoreConfig$ListCreateItem getListCreateItem() {
        return StoreConfig$ListCreateItem.GENRE;
    }
    @Override
    public void createContentsArrayList(String keyWord, Collection contentsCache, ArrayList contentsArrayList) {
        StoreConfig.createMultiKeywordContentsArrayList(StoreConfig$ListCreateItem.GENRE, keyWord, contentsCache, contentsArrayList);
    }
}
