package com.talbeza.android.ibunko;

//
// 本棚データベースアクセス
//
public class BookShelfDB {
}
