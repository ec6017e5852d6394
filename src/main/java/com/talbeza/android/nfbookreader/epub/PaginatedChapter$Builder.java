/*
 * Collects the settings for a PaginatedChapter in public fields that callers assign directly;
 * build then checks them and hands the whole builder to the chapter's constructor, which copies
 * what it needs.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.PageProgressionDirection;

public final class PaginatedChapter$Builder {
        public PaginatedChapter$Callback callback;
        public RenderingController renderingController;
        public ChapterLayout chapterLayout;
        public WebViewController.RenderingSummary renderingSummary;
        public int firstPageIndex;
        public Rect[] pageRects;
        public PhysicalPageSide[] pageSides;
        public PageProgressionDirection progressionDirection;
        public int backgroundColor;
        public LoadingImage.Builder loadingImageBuilder;
        public DropShadowSet dropShadows;

        /**
         * Throws NullPointerException for a null callback, rendering controller or layout, or when
         * pageRects or pageSides is null, and IllegalArgumentException when their lengths differ,
         * because page i takes rect i and side i.
         */
        public final PaginatedChapter build() {
            if (callback == null) {
                throw new NullPointerException();
            } else if (renderingController == null) {
                throw new NullPointerException();
            } else if (chapterLayout == null) {
                throw new NullPointerException();
            } else if (pageRects.length != pageSides.length) {
                throw new IllegalArgumentException();
            } else {
                return new PaginatedChapter(this, (byte) 0);
            }
        }
    }
