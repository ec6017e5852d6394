/*
 * Base for the activity-style store screens. The abstract getters provide parallel per-view
 * arrays, and createViewInfos combines index i of each into one StoreViewInfo, including the URL,
 * title and reload listener. Only indices below getCheckedIds().length are read, so every other
 * array and the listener list need at least that many entries. Each getter is called again on
 * every pass of the loop.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;

import java.util.ArrayList;
import java.util.Comparator;

abstract class StoreConfig$StandardActivityViewSetting implements StoreConfig$StoreActivityViewSettingBase {

    private StoreConfig$StandardActivityViewSetting() {}

    /**
     * Package-visible route for subclasses, because the no-argument constructor is private; the
     * byte value is ignored.
     */
    StoreConfig$StandardActivityViewSetting(byte unused) {
        this();
    }

    abstract int getInitialId();
    abstract int[] getCheckedIds();
    abstract int[] getCheckedStringIds();
    abstract int[] getCheckedLayoutIds();
    abstract StoreConfig$StoreScreenType[] getScreenTypes();
    abstract StoreContentsArrayListCreater$ListCreateType[] getListCreateTypes();
    abstract SLIM_CONFIG.TagGroupType[] getTagGroupTypes();
    abstract String[] getSortCodes();
    abstract String[] getUrls();
    abstract String[] getTitles();
    abstract ArrayList getReloadButtonListeners();

    public final ArrayList createViewInfos() {
        ArrayList result = new ArrayList();
        for (int i = 0; i < getCheckedIds().length; ++i) {
            // 指定のソート方式に対応するソート用Comparatorを取得する
            Comparator sort = StoreUtils.findSortComparator(SLIM_CONFIG.TagGroupType.STORE_FRONT, getSortCodes()[i]);
            result.add(new StoreViewInfo(getScreenTypes()[i], getCheckedIds()[i], getListCreateTypes()[i], getTagGroupTypes()[i],
                    getSortCodes()[i], sort, getUrls()[i], getTitles()[i], (StoreWebView$WebViewExtendReloadButtonListener)getReloadButtonListeners().get(i)));
        }
        return result;
    }
};
