/*
 * Font choices of the plain novel font selector, in row order; fromOrdinal turns a tapped row
 * index into one of them.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

enum SettingViewerActivity$NovelFont {
    MINCHO_OR_ASCONTENT,
    GOTHIC,
    NONE;

    /**
     * 値からインデックス値を使って列挙値を取得する
     * @param ordinal インデックス値
     * @return 取得した列挙値 範囲外の値の場合はNONEを返す
     */
    public static SettingViewerActivity$NovelFont fromOrdinal(int ordinal) {
        // Index 1 gives GOTHIC; an index outside 0..2 matches nothing and yields NONE.
        for(SettingViewerActivity$NovelFont seed : values()) {
            if(seed.ordinal() == ordinal) return seed;
        }
        return NONE;
    }
}
