/*
 * Callback a cover-load request invokes after its wrapped work has run.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

interface ShelfUtils$CoverLoadRequest$RunnableEndListener
{
    void onRunnableEnd();
}
