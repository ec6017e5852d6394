/*
 * Supplies the header page offset and receives chapter change and selection notices.
 */
package com.talbeza.android.nfbookreader.epub;

public interface PaginatedChapter$Callback {
        int getPageOffset();
        void onChapterChanged(PaginatedChapter chapter);
        void onChapterSelected(PaginatedChapter chapter);
    }
