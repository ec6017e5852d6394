/*
 * Singleton registry that copies the builders from StoreConfig.viewBuilders into its own list on
 * the first getInstance call. createView then hands the build request to the first registered
 * builder whose type matches.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.ArrayList;

/** ストアで利用される各種ビューを生成する */
public class StoreViewBuilder {
    private static StoreViewBuilder instance = new StoreViewBuilder();
    private static final ArrayList<StoreViewBuilder$ViewBuilder> viewBuilders = new ArrayList<StoreViewBuilder$ViewBuilder>();

    private StoreViewBuilder() {
    }

    public static StoreViewBuilder getInstance() {
        // Fills the list only while it is empty, so repeated calls do not add duplicates. The
        // static createView does not call this, so before the first getInstance it finds no
        // builders and returns null.
        if (viewBuilders.isEmpty()) {
            // StoreConfig に定義された ViewBuilder を登録する
            for (StoreViewBuilder$ViewBuilder viewBuilder : StoreConfig.viewBuilders) {
            	StoreViewBuilder.viewBuilders.add(viewBuilder);
            }
        }
        return instance;
    }

    // 指定された画面種類に対応する ViewBuilder からビューを生成する
    public static StoreScreenBaseView createView(StoreConfig$StoreScreenType viewType, StoreViewBuilder$BuildViewInfo buildViewInfo) {
        for (StoreViewBuilder$ViewBuilder viewBuilder : StoreViewBuilder.viewBuilders) {
            // Compares types by identity, and the first match in registration order wins if two
            // builders claim the same type.
            if (viewBuilder.getViewType() == viewType) {
                return viewBuilder.createView(buildViewInfo);
            }
        }
        // Returned when no registered builder handles the requested type, so callers must handle
        // null.
        return null;
    }
}
