/*
 * Names the progress indicator that ShelfActivity.showProgress and hideProgress act on; the shelf
 * regeneration task uses GENERATE_LIST.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

enum ShelfActivity$ProgressType {
   CONTENT_UPDATA,
   SYNC,
   GENERATE_LIST
}
