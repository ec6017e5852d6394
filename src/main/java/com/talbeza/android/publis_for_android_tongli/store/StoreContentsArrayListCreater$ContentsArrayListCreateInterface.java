/*
 * Builds one kind of contents list: an implementation reports its ListCreateItem and appends
 * entries chosen by the keyword from the contents collection to the output list.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ListCreateItem ごとのコンテンツ一覧作成処理 (StoreConfig.listCreators)
 */
interface StoreContentsArrayListCreater$ContentsArrayListCreateInterface {
    StoreConfig$ListCreateItem getListCreateItem();
    void createContentsArrayList(String keyWord, Collection contentsCache, ArrayList contentsArrayList);
}
