package com.talbeza.android.publis_for_android_tongli.common;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * ライセンスデータ
 **/
public class MGContentsManager$MGLicense {

    public final String contentsId;
    public final String permission; //権限 (JSON text, null when unrestricted)
    public final String dataPath; //ファイルのURLプレフィックス
    final String contentVersion; //コンテンツバージョン ("1.0.0")
    public final int contentFormat;
    final String jarFileName;
    final int jarFileSize;
    final String stampFileName; //レイヤーJar
    final long stampFileSize;
    final ArrayList fileItems; //配信ファイル一覧 (MGDLFileItem)
    final String licenseFileName = "license";
    /** The total size of the listed files: the space a full download needs. */
    final long requiredSize;
    public String key; //コンテンツ鍵
    String error;

    // 状態変数
    /**
     * The files still to download, as the last check found them. missingCount is -1 until they
     * are counted.
     */
    volatile ArrayList missingItems = new ArrayList();
    volatile int missingCount = -1;
    /** Files to fetch first, ahead of the rest of missingItems. */
    final ArrayList downloadList = new ArrayList();
    /** What the download service receives: missingItems, serialized and compressed, and their count. */
    byte[] itemsData;
    int itemsCount;

    public MGContentsManager$MGLicense(String contentsId, String permission, String dataPath, String contentVersion,
            int contentFormat, String jarFileName, int jarFileSize, String stampFileName, long stampFileSize,
            ArrayList fileItems) {
        this.contentsId     = contentsId;
        this.permission     = permission;
        this.dataPath       = dataPath;
        this.contentVersion = contentVersion;
        this.contentFormat  = contentFormat;
        this.jarFileName    = jarFileName;
        this.jarFileSize    = jarFileSize;
        this.stampFileName  = stampFileName;
        this.stampFileSize  = stampFileSize;
        this.fileItems      = fileItems;
        long total = 0;
        for (Object item : fileItems) {
            total += ((MGContentsManager$MGDLFileItem) item).size;
        }
        this.requiredSize   = total;
    }

    public final String getContentVersion() {
        return contentVersion;
    }

    /** The content version as a number, "1.2.3" giving 123; 0 when there is none. */
    public final int getVersion() {
        return (contentVersion == null) ? 0 : MGContentsManager.versionToInt(contentVersion);
    }

    /**
     * With nothing found missing yet, every file is to be downloaded. downloadList entries move to
     * the front, in their order.
     */
    final synchronized void prepareItems() {
        ArrayList items = new ArrayList(missingItems.isEmpty() ? fileItems : missingItems);
        items.removeAll(downloadList);
        items.addAll(0, downloadList);
        missingItems = items;
    }

    final synchronized void buildItemsData() {
        itemsData = MGDownloadServiceManager.serializeAndCompress(missingItems);
        itemsCount = missingItems.size();
    }
}
