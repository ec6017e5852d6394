/*
 * Contract for one screen type's factory: getViewType names the type it handles, and createView
 * builds that screen.
 */
package com.talbeza.android.publis_for_android_tongli.store;

/** #StoreScreenBaseView を生成するクラスを表す */
public interface StoreViewBuilder$ViewBuilder {
    StoreConfig$StoreScreenType getViewType();
    StoreScreenBaseView createView(StoreViewBuilder$BuildViewInfo buildViewInfo);
}
