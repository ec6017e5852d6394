/*
 * Holds one tag group: its type, plus an array snapshot of its tag entries. infos stays null when
 * the list given is null.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.ArrayList;

/**
 * タググループを表すクラス
 */
public class MGOnlineContentsListItem$TagGroup {
    public final SLIM_CONFIG.TagGroupType type;
    public final MGOnlineContentsListItem$TagGroupInfo[] infos;
    
    MGOnlineContentsListItem$TagGroup(SLIM_CONFIG.TagGroupType t, ArrayList<MGOnlineContentsListItem$TagGroupInfo> ti) {
        this.type = t;
        this.infos = (ti != null) ? ti.toArray(new MGOnlineContentsListItem$TagGroupInfo[0]) : null;
    }
}
