/*
 * Creator registered for TAGS_REQUIRED_CONTENTS whose createContentsArrayList returns at once,
 * leaving the caller's list exactly as it was passed in.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.ArrayList;
import java.util.Collection;

/**
 * "RequiredContents"の一覧は作成しない
 */
final class StoreConfig$7 implements StoreContentsArrayListCreater$ContentsArrayListCreateInterface {
    @Override
    public StoreConfig$ListCreateItem getListCreateItem() {
        return StoreConfig$ListCreateItem.TAGS_REQUIRED_CONTENTS;
    }
    @Override
    public void createContentsArrayList(String keyWord, Collection contentsCache, ArrayList contentsArrayList) {
        return;
    }
}
