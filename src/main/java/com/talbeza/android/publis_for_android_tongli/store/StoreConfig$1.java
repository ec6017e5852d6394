/*
 * Supplies the fixed settings for the store screen with news, the single entry that StoreConfig
 * puts into viewSettings. Each getter builds a fresh array on every call. The inherited
 * createViewInfos reads these arrays in parallel by index, from 0 up to the length of
 * getCheckedIds, so each array must have at least two entries here. The result is two view infos:
 * a web view with id 1000 and sort code "NONE", and a tag-group contents list with id 1003 and
 * sort code "FREE".
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;

import java.util.ArrayList;

final class StoreConfig$1 extends StoreConfig$StandardActivityViewSetting {
    StoreConfig$1() {
        // The superclass's no-argument constructor is private, so a dummy byte is passed to reach
        // its package-visible constructor.
        super((byte) 0);
    }
    @Override
    public StoreConfig$StoreScreenType getScreenType() {
        return StoreConfig$StoreScreenType.STORE_ACTIVITY_VIEW_WITH_NEWS;
    }
    @Override
    public int getInitialId() {
        // Same value as StoreConfig.getDefaultViewId and as the first entry of getCheckedIds.
        return 1000;
    }
    @Override
    public int[] getCheckedIds() {
        return new int[]{
                1000,
                1003,
        };
    }
    @Override
    public int[] getCheckedStringIds() {
        return new int[]{
                2131230772,
                2131230776,
        };
    }
    @Override
    public int[] getCheckedLayoutIds() {
        return new int[]{
                2130903111,
                2130903112,
        };
    }
    @Override
    public StoreConfig$StoreScreenType[] getScreenTypes() {
        return new StoreConfig$StoreScreenType[]{StoreConfig$StoreScreenType.STORE_WEBVIEW,
                StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW, StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW,
                StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW};
    }
    @Override
    public StoreContentsArrayListCreater$ListCreateType[] getListCreateTypes() {
        return new StoreContentsArrayListCreater$ListCreateType[]{StoreContentsArrayListCreater$ListCreateType.NONE,
                StoreContentsArrayListCreater$ListCreateType.TAGGROUP,
                StoreContentsArrayListCreater$ListCreateType.TAGGROUP,
                StoreContentsArrayListCreater$ListCreateType.TAGGROUP};
    }
    @Override
    public SLIM_CONFIG.TagGroupType[] getTagGroupTypes() {
        return new SLIM_CONFIG.TagGroupType[]{
                SLIM_CONFIG.TagGroupType.NONE,
                SLIM_CONFIG.TagGroupType.STORE_FRONT,
                SLIM_CONFIG.TagGroupType.STORE_FRONT,
                SLIM_CONFIG.TagGroupType.STORE_FRONT
        };
    }
    @Override
    public String[] getSortCodes() {
        return new String[]{"NONE", "FREE"};
    }
    @Override
    public String[] getUrls() {
        // Index 0 goes through SLIM.viaSetting on every call, and createViewInfos calls this
        // getter once per loop pass; a null entry becomes a null URL in that StoreViewInfo.
        return new String[]{SLIM.viaSetting("http://store.publisher.example/app/news.html"), null, null, SLIM.viaSetting("http://store.publisher.example/app/help.html")};
    }
    @Override
    public String[] getTitles() {
        return new String[]{null, null, null, null};
    }
    @Override
    public ArrayList getReloadButtonListeners() {
        ArrayList listeners = new ArrayList();
        // createViewInfos casts each null entry to the listener type without error, so each view
        // info gets a null reload listener.
        listeners.add(null);
        listeners.add(null);
        listeners.add(null);
        listeners.add(null);
        return listeners;
    }
};
