/*
 * Shows the content-update progress; posted to the activity's handler when a contents list fetch
 * reports it has started.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

class ShelfActivity$35$1 implements Runnable {
    final ShelfActivity$35 owner;

    ShelfActivity$35$1(ShelfActivity$35 shelfactivity_35) {
        owner = shelfactivity_35;
    }

    public void run() {
        ShelfActivity.showProgress(owner.shelfActivity, ShelfActivity$ProgressType.CONTENT_UPDATA);
    }
}
