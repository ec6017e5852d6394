/*
 * Outcome of applying pulled shelf data: updated, unchanged or failed.
 */
package com.talbeza.android.publis_for_android_tongli.sync.contents.bookshelf;

/** 本棚同期処理の結果を表す列挙型 */
enum BookShelfSync$ApplyResult {
    RESULT_NOUPDATE, RESULT_OK, RESULT_NG
}
