package com.talbeza.android.publis_for_android_tongli.common;

/**
 * ライセンス読み込み時のソート設定列挙型
 */
public enum MGContentsManager$LoadLicenseSortMode { SORT_FULL, SORT_MINIMAL, NONE }
