/*
 * Base for tab-style product-list settings. The abstract getters provide parallel arrays, and
 * createViewInfos turns index i of each into one StoreViewInfo whose URL, title and reload
 * listener are null. The loop runs getCheckedIds().length times, so the screen-type, list-create,
 * tag-group and sort-code arrays must be at least that long or an ArrayIndexOutOfBoundsException
 * is thrown.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * productListタブの設定
 */
abstract class StoreConfig$ProductListActivityViewSetting implements StoreConfig$StoreActivityViewSettingBase {

    private StoreConfig$ProductListActivityViewSetting() {}

    abstract int getInitialId();
    abstract int[] getCheckedIds();
    abstract int[] getCheckedStringIds();
    abstract int[] getCheckedLayoutIds();
    abstract StoreConfig$StoreScreenType[] getScreenTypes();
    abstract StoreContentsArrayListCreater$ListCreateType[] getListCreateTypes();
    abstract SLIM_CONFIG.TagGroupType[] getTagGroupTypes();
    abstract String[] getSortCodes();

    public final ArrayList createViewInfos() {
        ArrayList result = new ArrayList();
        for (int i = 0; i < getCheckedIds().length; ++i) {
            // 指定のソート方式に対応するソート用Comparatorを取得する
            Comparator sort = StoreUtils.findSortComparator(SLIM_CONFIG.TagGroupType.STORE_FRONT, getSortCodes()[i]);
            result.add(new StoreViewInfo(getScreenTypes()[i], getCheckedIds()[i], getListCreateTypes()[i],
                    getTagGroupTypes()[i], getSortCodes()[i], sort, null, null, null));
        }
        return result;
    }
};
