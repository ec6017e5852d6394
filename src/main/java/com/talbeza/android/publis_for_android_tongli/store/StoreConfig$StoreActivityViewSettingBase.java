/*
 * Lets StoreConfig read any setting's screen type before it chooses a cast.
 */
package com.talbeza.android.publis_for_android_tongli.store;

interface StoreConfig$StoreActivityViewSettingBase {
    StoreConfig$StoreScreenType getScreenType();
};
