/*
 * Storage kinds used as keys for StorageManager's path table; DEFAULT is the only kind.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public enum StorageType {

    /** 本モジュール内のコンテンツ保存先を指定する種別 */
    DEFAULT
    ;
}
