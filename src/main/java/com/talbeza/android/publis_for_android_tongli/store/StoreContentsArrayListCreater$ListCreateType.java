/*
 * Enumerates the ways a contents list is built; createList branches on these values, and NONE
 * yields an empty list.
 */
package com.talbeza.android.publis_for_android_tongli.store;

/**
 * コンテンツ一覧の作成方法
 */
public enum StoreContentsArrayListCreater$ListCreateType {
    NONE,         // 作成しない
    TAGGROUP,     // タググループとタグで絞り込む
    TITLE,        // 作品一覧(作品名の頭文字で見出し)
    AUTHOR,       // 作家一覧(作家名の頭文字で見出し)
    SEARCH,       // キーワード検索
    SUB_CONTENTS  // 指定コンテンツのサブコンテンツ
}
