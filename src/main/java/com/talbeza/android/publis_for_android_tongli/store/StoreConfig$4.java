/*
 * Creator for TAGS_CONTENTS_TYPE. The shared matcher maps it to the CONTENT_TYPE tag group and,
 * for tag names without a slash, compares MGOnlineContentsListItem.parseContentsType results
 * instead of the text itself.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.ArrayList;
import java.util.Collection;

/**
 * "ContentsType"タググループをもとにコンテンツ一覧を作成する
 */
final class StoreConfig$4 implements StoreContentsArrayListCreater$ContentsArrayListCreateInterface {
    @Override
    public StoreConfig$ListCreateItem getListCreateItem() {
        return StoreConfig$ListCreateItem.TAGS_CONTENTS_TYPE;
    }
    @Override
    public void createContentsArrayList(String keyWord, Collection contentsCache, ArrayList contentsArrayList) {
        StoreConfig.createContentsArrayList(StoreConfig$ListCreateItem.TAGS_CONTENTS_TYPE, keyWord, contentsCache, contentsArrayList);
    }
}
