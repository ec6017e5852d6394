/*
 * Declares content split into sheets. Subclasses supply the page progression direction, the sheet
 * list, lookup of a sheet by position or by serializable id, and a page-number manager. This base
 * class holds one change listener, which callers set and read.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;

import java.io.Serializable;
import java.util.List;

/**
 * A {@code PaginatedContent} has a list of {@link Sheet} objects,
 * and supplies {@link PageNoManager} for the {@code Sheet}s.
 */
public abstract class PaginatedContent {
    public abstract PageProgressionDirection getPageProgressionDirection();
    public abstract List getSheets();
    public abstract Sheet getSheet(int index);
    public abstract Sheet getSheetById(Serializable id);
    public abstract PageNoManager getPageNoManager();
    /**
     * Public, so it can be assigned directly as well as through setChangeListener; it is null
     * until set, so code that notifies it must check for null first.
     */
    public PaginatedContent.ChangeListener listener;

    /**
     * Callbacks for replaced content, a new sheet or a changed sheet; each one receives the
     * content that raised it.
     */
    public interface ChangeListener {
        void onContentChanged(PaginatedContent newContent);
        void onSheetAdded(PaginatedContent paginatedContent, Sheet sheet);
        void onSheetUpdated(PaginatedContent paginatedContent, Sheet sheet);
    }

    public final void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    public final ChangeListener getChangeListener() {
        return listener;
    }


}
