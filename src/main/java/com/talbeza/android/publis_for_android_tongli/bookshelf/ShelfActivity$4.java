/*
 * Shelf generation task that also calls ShelfActivity.onShelfGenerated after the base step has
 * hidden the progress and copied the built shelf into currentShelf.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

class ShelfActivity$4 extends ShelfActivity$GenerateShelfTask {
    final ShelfActivity shelfActivity2;

    ShelfActivity$4(ShelfActivity shelfactivity) {
        super(shelfactivity, (byte) 0);
        shelfActivity2 = shelfactivity;
    }

    protected final void onShelfGenerated(Void void1) {
        super.onShelfGenerated(void1);
        ShelfActivity.onShelfGenerated(shelfActivity2);
    }

    protected void onPostExecute(Object obj) {
        onShelfGenerated((Void) obj);
    }
}
