/*
 * Hides the content-update progress; posted to the activity's handler once the list is received or
 * completed and no update is still running.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

class ShelfActivity$35$2 implements Runnable {
    final ShelfActivity$35 owner;

    ShelfActivity$35$2(ShelfActivity$35 shelfactivity_35) {
        owner = shelfactivity_35;
    }

    public void run() {
        ShelfActivity.hideProgress(owner.shelfActivity, ShelfActivity$ProgressType.CONTENT_UPDATA);
    }
}
