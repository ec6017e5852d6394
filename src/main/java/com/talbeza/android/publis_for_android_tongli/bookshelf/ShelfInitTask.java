package com.talbeza.android.publis_for_android_tongli.bookshelf;

/**
 * Generates the shelf, then posts the shelf update and finishes the generation in the activity.
 */
class ShelfInitTask extends ShelfActivity$GenerateShelfTask {
    ShelfInitTask(ShelfActivity a) {
        super(a, (byte) 0);
        activity = a;
    }
    
    @Override
    protected final void onPostExecute(Object v) {
        // The base completion runs first. The update runnable is only queued, so onShelfGenerated
        // runs before it.
        super.onPostExecute(v);
        activity.handler.post(activity.shelfRunnable);
        ShelfActivity.onShelfGenerated(activity);
    }
    
    private final ShelfActivity activity;
}
