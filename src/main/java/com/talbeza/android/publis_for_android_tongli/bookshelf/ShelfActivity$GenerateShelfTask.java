/*
 * Rebuilds a shelf off the UI thread in up to three steps: loading items and caches, sorting, and
 * searching for the activity's search text. onPreExecute shows the progress and takes a copy of
 * currentShelf, and the background work changes only that copy. onPostExecute hides the progress,
 * copies the result back and applies it to the shelf list. The copy is volatile, since
 * onPreExecute writes it on the UI thread and the worker reads it.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.os.AsyncTask;

/**
 * Builds a working copy of the shelf in the background, then copies it into currentShelf on
 * completion.
 */
class ShelfActivity$GenerateShelfTask extends AsyncTask {
    private volatile Bookshelf bookshelf;
    final ShelfActivity shelfActivity;
    /**
     * Starts at -1 before any step; then 0 means load, 1 sort, 2 search. It is volatile so
     * getProgressState reads the latest value from other threads.
     */
    private volatile int progressState;

    private ShelfActivity$GenerateShelfTask(ShelfActivity shelfactivity) {
        progressState = -1;
        shelfActivity = shelfactivity;
    }

    ShelfActivity$GenerateShelfTask(ShelfActivity shelfactivity, byte byte0) {
        this(shelfactivity);
    }

    private Void generate(Boolean... aboolean) {
        // Priority 1 is Thread.MIN_PRIORITY, so the UI thread is favoured over this work.
        Thread.currentThread().setPriority(1);
        // Expects four flags: load, the argument for loadItems, sort and search. With fewer
        // nothing runs, yet onPostExecute still copies back the unchanged copy.
        if (aboolean.length >= 4) {
            boolean flag = aboolean[0].booleanValue();
            boolean flag1 = aboolean[1].booleanValue();
            boolean flag2 = aboolean[2].booleanValue();
            boolean flag3 = aboolean[3].booleanValue();
            if (!isCancelled()) {
                // Locking on the class lets only one task of this type run its steps at a time,
                // across all instances; cancellation is checked again before each step.
                synchronized (ShelfActivity$GenerateShelfTask.class) {
                    if (flag) {
                        progressState = 0;
                        bookshelf.loadItems(flag1);
                        BookshelfDB bookshelfdb = shelfActivity.shelfDb;
                        BookshelfDB.loadCaches();
                    }
                    if (!isCancelled()) {
                        if (flag2) {
                            progressState = 1;
                            bookshelf.sortItems();
                        }
                        if (!isCancelled() && flag3) {
                            progressState = 2;
                            bookshelf.search(shelfActivity.searchText, this);
                        }
                    }
                }
            }
        }
        return null;
    }

    public final int getProgressState() {
        return progressState;
    }

    protected void onShelfGenerated(Void void1) {
        ShelfActivity.hideProgress(shelfActivity, ShelfActivity$ProgressType.GENERATE_LIST);
        shelfActivity.currentShelf.copyFrom(bookshelf);
        ShelfActivity.applyShelfList(shelfActivity, shelfActivity.currentShelf);
    }

    protected Object doInBackground(Object[] aobj) {
        return generate((Boolean[]) aobj);
    }

    /**
     * On cancel, AsyncTask skips onPostExecute, so currentShelf is left unchanged.
     */
    protected void onCancelled() {
    }

    protected void onPostExecute(Object obj) {
        onShelfGenerated((Void) obj);
    }

    protected void onPreExecute() {
        ShelfActivity.showProgress(shelfActivity, ShelfActivity$ProgressType.GENERATE_LIST);
        bookshelf = new Bookshelf(shelfActivity.currentShelf);
    }
}
