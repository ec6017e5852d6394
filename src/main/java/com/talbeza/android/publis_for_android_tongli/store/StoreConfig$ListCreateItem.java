/*
 * Selects which tag group a contents list is built from. StoreConfig maps every value except NONE
 * and AUTHOR to a tag group and a creator; passing either of those two logs an error and adds
 * nothing.
 */
package com.talbeza.android.publis_for_android_tongli.store;

/**
 * コンテンツ一覧を作成する際のタグリスト取得ケースを識別します．
 */
enum StoreConfig$ListCreateItem {
    NONE,
    TAGS_STORE_FRONT,         // "storeFront"タグを元目的の作品を取得します
    TAGS_CONTENTS_TYPE,       // "ContentsType"タグを元目的の作品を取得します
    SERIES,                   // "series"タグを元目的の作品を取得します(スラッシュ"/"区切りの場合には各キーワードの結果をまとめる)
    AUTHOR,                   // "author"タグを元目的の作品を取得します
    GENRE,                    // "Genre"タグを元目的の作品を取得します(スラッシュ"/"区切りの場合には各キーワードの結果をまとめる)
    TAGS_SORT50ON,            // "sort50on"タグを元目的の作品を取得します
    TAGS_REQUIRED_CONTENTS,    // "RequiredContents"タグを元目的の作品を取得します
    TAGS_HIDDEN_CONTENT,   // 非表示作品一覧
};
