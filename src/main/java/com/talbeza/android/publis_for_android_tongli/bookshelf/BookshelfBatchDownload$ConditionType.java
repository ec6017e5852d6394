/*
 * Outcomes of the batch-download disk check: enough space, too little, or far too little.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

enum BookshelfBatchDownload$ConditionType {
    CONDITION_OK,
    CONDITION_NG_DISK_SPACE_SHORTAGE,
    CONDITION_FATAL_NG_DISK_SPACE_TOO_SHORTAGE;
}
