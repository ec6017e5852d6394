/*
 * Supplies the product list's index type, which is always the title index, and a comparator over
 * contents ids that looks up each id's item and compares derived text keys.
 */
package com.talbeza.android.publis_for_android_tongli.productlist;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.util.StringUtils;

import java.util.Comparator;

/**
 * 作品一覧の索引と並び順の設定
 */
class ProductListConfig {
    // 索引は作品名(読み)の頭文字
    static final int INDEX_TYPE_TITLE = 0;

    static int getIndexType() {
        return INDEX_TYPE_TITLE;
    }

    /**
     * コンテンツIDの一覧を、索引文字、作品名の読み(なければ作品名)の順に並べる。不明なIDは後ろへ
     */
    static Comparator getComparator() {
        return new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                String key1 = sortKey(MGContentsManager.getOnlineContentsItem((String) o1));
                String key2 = sortKey(MGContentsManager.getOnlineContentsItem((String) o2));
                // A null key sorts last: a null o1 against a known o2 gives 1, the reverse gives
                // -1, and two nulls tie.
                if (key1 == null || key2 == null) {
                    return key1 == null ? (key2 == null ? 0 : 1) : -1;
                }
                return key1.compareTo(key2);
            }
        };
    }

    private static String sortKey(MGOnlineContentsListItem item) {
        if (item == null) {
            return null;
        }
        String reading = item.getSubtitle() != null ? item.getSubtitle() : item.getTitle();
        // An empty reading gives "" and sorts ahead of all others; otherwise the key is the index
        // character of the first letter followed by the whole reading, so items group by index
        // character first.
        return reading.length() == 0 ? "" : StringUtils.getIndexCharacter(reading.substring(0, 1)) + reading;
    }
}
