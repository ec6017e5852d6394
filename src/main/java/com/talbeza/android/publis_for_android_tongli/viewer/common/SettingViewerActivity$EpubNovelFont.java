/*
 * Font choices of the EPUB novel font selector, in row order; fromOrdinal turns a tapped row index
 * into one of them.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

enum SettingViewerActivity$EpubNovelFont {
    ASCONTENT,
    MINCHO,
    GOTHIC,
    NONE;

    /**
     * 値からインデックス値を使って列挙値を取得する
     * @param ordinal インデックス値
     * @return 取得した列挙値 範囲外の値の場合はNONEを返す
     */
    public static SettingViewerActivity$EpubNovelFont fromOrdinal(int ordinal) {
        // Linear scan over values(); an index outside 0..3, such as 7 or -1, matches nothing and
        // yields NONE.
        for(SettingViewerActivity$EpubNovelFont seed : values()) {
            if(seed.ordinal() == ordinal) return seed;
        }
        return NONE;
    }
}
