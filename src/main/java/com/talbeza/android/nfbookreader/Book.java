/*
 * Declares what a readable book must provide: whether it is open, whether it accepts a page size,
 * a paginated content built with a TaskBroker, and a close that may fail with IOException. The
 * title, path and MIME type fields are plain public data. The display-name, cover, page-change and
 * lifecycle hooks do nothing unless a subclass overrides them.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.drawable.Drawable;

import com.talbeza.android.nfbookreader.rendering.PaginatedContent;

import java.io.IOException;

/**
 * A book that a PageView shows. The content operator opens it (isOpen), sizes it (isPageValid)
 * and paginates it (createContent) on its worker thread; the hooks below follow the view's life.
 */
public abstract class Book {
    public String title;
    public String filePath;
    public String mimeType;

    public abstract boolean isOpen();

    public abstract boolean isPageValid(int width, int height);

    public abstract PaginatedContent createContent(TaskBroker broker);

    public abstract void close() throws IOException;

    public void setDisplayName(String name) {
    }

    public void setCoverImage(Drawable drawable) {
    }

    public void onPageChanged(int backgroundColor) {
    }

    public void onOpen() {
    }

    public void onClose() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
