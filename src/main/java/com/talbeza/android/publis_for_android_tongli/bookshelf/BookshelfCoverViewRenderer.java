/*
 * Callback that draws a cover bitmap and title into a view for the grid or list layout.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.graphics.Bitmap;
import android.view.View;

public interface BookshelfCoverViewRenderer
{
    public void renderCover(View view, Bitmap cover, String title, BookshelfCoverViewRenderer$ViewType viewType, int position);
}
