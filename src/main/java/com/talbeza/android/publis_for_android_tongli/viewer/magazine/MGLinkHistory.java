/*
 * Immutable record that is created only through forPage and forEntry, which fix type to 0 or 1, so
 * no other type value can occur.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

/**
 * リンクで移動する前の位置を覚えておく履歴の1件。type 0 はページ、type 1 は目次などの項目。
 */
public class MGLinkHistory {
    public final int type;
    public final int targetPage;

    private MGLinkHistory(int type, int targetPage) {
        this.type = type;
        this.targetPage = targetPage;
    }

    public static MGLinkHistory forPage(int page) {
        return new MGLinkHistory(0, page);
    }

    public static MGLinkHistory forEntry(int entry) {
        return new MGLinkHistory(1, entry);
    }
}
