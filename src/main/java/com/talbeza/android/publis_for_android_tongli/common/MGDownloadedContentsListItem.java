/*
 * Immutable record of one downloaded content: its ID, whether it is the look-inside edition, and
 * its content version text, all fixed at construction; the version is read through
 * getVersionString.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * ダウンロードデータクラス (one DOWNLOAD_LIST row: CID, LOOKINSIDE, CVER)
 **/
public class MGDownloadedContentsListItem {
    public final String contentsId;                 // 書籍ID
    public final boolean lookInside;                // 立ち読み版か否か
    private final String versionString;             // コンテンツバージョン

    public MGDownloadedContentsListItem(String contentsId, boolean lookInside, String versionString) {
        this.contentsId = contentsId;
        this.lookInside = lookInside;
        this.versionString = versionString;
    }

    public final String getVersionString() {
        return versionString;
    }
}
