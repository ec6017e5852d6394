package com.talbeza.android.publis_for_android_tongli.common;

import java.util.regex.Pattern;

/**
 * ダウンロードデータクラス
 **/
public class MGDownloadedContentsListItem {
    public final String contentsId;                 // 書籍ID
    public final boolean downloaded;
    private final int permissionType;               // 権限種別
    /**
     * Stores the permission as a type code. getPermissionName() converts it back to a name on each
     * call.
     */
    public MGDownloadedContentsListItem(String contentsId, boolean downloaded, String permissionName) {
        this.contentsId = contentsId;
        this.downloaded = downloaded;
        this.permissionType = MGContentsManager.getPermissionType(permissionName);
    }

    public final String getPermissionName() {
        return MGContentsManager.getPermissionName(permissionType, (Pattern) null);
    }
}
