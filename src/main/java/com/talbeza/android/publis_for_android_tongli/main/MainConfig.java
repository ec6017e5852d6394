/*
 * Builds the main screen's tab list. Each entry is an intent-based strategy that pairs a tab
 * resource id with the activity class the local activity manager hosts for it. The order of the
 * add calls is the order of the tabs in the list.
 */
package com.talbeza.android.publis_for_android_tongli.main;

import android.app.LocalActivityManager;
import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfActivity;
import com.talbeza.android.publis_for_android_tongli.link.LinkActivity;
import com.talbeza.android.publis_for_android_tongli.preference.SettingActivity;
import com.talbeza.android.publis_for_android_tongli.store.StoreActivity;
import com.talbeza.android.publis_for_android_tongli.top.TopActivity;

import java.util.List;

class MainConfig {

    /**
     * Tabの設定を行う
     */
    static void addTabs(List tabs, Context context,
                        LocalActivityManager manager) {
        // Every strategy gets the same context and manager, so all five tab activities are hosted
        // by one LocalActivityManager.
        tabs.add(new MainActivity$IntentContentStrategy(context, R.id.tab_strategy_top,
                TopActivity.class, manager));
        tabs.add(new MainActivity$IntentContentStrategy(context, R.id.tab_strategy_store,
                StoreActivity.class, manager));
        tabs.add(new MainActivity$IntentContentStrategy(context, R.id.tab_strategy_shelf,
                ShelfActivity.class, manager));
        tabs.add(new MainActivity$IntentContentStrategy(context, R.id.tab_strategy_setting,
                SettingActivity.class, manager));
        tabs.add(new MainActivity$IntentContentStrategy(context, R.id.tab_strategy_link,
                LinkActivity.class, manager));
    }

    /**
     * プロダクトごとの初期化(現状は処理なし)
     */
    static void init() {
    }
}
