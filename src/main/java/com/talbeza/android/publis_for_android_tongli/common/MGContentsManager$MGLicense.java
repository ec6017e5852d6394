package com.talbeza.android.publis_for_android_tongli.common;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * ライセンスデータ
 **/
public class MGContentsManager$MGLicense {

    final String contentsId;
    public final String licenseId;
    public final String dataPath;
    private final int permissionType; //権限種別
    public final int contentsVersion; //コンテンツバージョン
    final String key;
    final long issuedDate; //発行日
    final String token;
    final long fileSize;

    // 状態変数
    volatile int status = -1;
    /**
     * status starts at -1. The clear methods replace pageList and indexList with new lists rather
     * than emptying them in place, so a reader holding the old list still sees its contents.
     */
    volatile ArrayList pageList;
    volatile ArrayList indexList;

    public MGContentsManager$MGLicense(String contentsId, String licenseId, String dataPath, String permissionName, int contentsVersion, String key, long issuedDate, String token, long fileSize, ArrayList pageList) {
        this.contentsId     = contentsId;
        this.licenseId      = licenseId;
        this.dataPath       = dataPath;
        // Only the converted type code is kept. permissionName() rebuilds the name from it.
        this.permissionType = MGContentsManager.getPermissionType(permissionName);
        this.contentsVersion = contentsVersion;
        this.key            = key;
        this.issuedDate     = issuedDate;
        this.token          = token;
        this.fileSize       = fileSize;
        this.pageList       = pageList;
        // indexList always starts empty, while pageList takes the caller's list.
        this.indexList      = new ArrayList();
    }

    final String permissionName() {
        return MGContentsManager.getPermissionName(permissionType, (Pattern) null);
    }

    /**
     * 本文ページ一覧を空にします。
     */
    public final void clearPageList() {
        pageList = new ArrayList();
    }

    /**
     * 目次ページ一覧を空にします。
     */
    public final void clearIndexList() {
        indexList = new ArrayList();
    }
}
