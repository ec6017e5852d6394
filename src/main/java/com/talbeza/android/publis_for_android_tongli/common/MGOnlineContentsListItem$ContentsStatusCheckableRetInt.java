/*
 * Derives an int from one item; checkInt runs it while holding that item's read lock.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * コンテンツの状態から数値を得る補助インタフェース
 */
public interface MGOnlineContentsListItem$ContentsStatusCheckableRetInt {
    public abstract int computeInt(MGOnlineContentsListItem item);
}
