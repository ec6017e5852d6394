/*
 * Predicate over one item; checkBoolean runs it while holding that item's read lock.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * コンテンツの状態を判定する補助インタフェース
 */
public interface MGOnlineContentsListItem$ContentsStatusCheckable {
    public abstract boolean matches(MGOnlineContentsListItem item);
}
