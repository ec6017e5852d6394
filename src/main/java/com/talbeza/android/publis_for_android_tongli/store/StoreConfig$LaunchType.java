/*
 * Enumerates the launch kinds: unset, novel and comic.
 */
package com.talbeza.android.publis_for_android_tongli.store;

public enum StoreConfig$LaunchType{
    NONE,           // 非設定
    NOVEL,          // 小説
    COMIC           // 漫画
};
