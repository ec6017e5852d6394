/*
 * Represents one laid-out chapter as a fixed list of pages that share one page callback and
 * rendering controller, and registers itself for renderability notices. The first rendering
 * summary to arrive is stored and used to re-lay out every page; until then the pagination type is
 * NONE. resolveFragment turns link fragments into pages, using the first page when there is
 * nothing to search.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.ResultCallback;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

final class PaginatedChapter implements
        RenderingController$HintedRenderingParameter,
        RenderingController$RenderabilityListener
{
    /**
     * Matches only a whole fragment of -acs-position-, digits, a dash and digits;
     * -acs-position-3-15 gives groups 3 and 15.
     */
    static final Pattern positionPattern = Pattern.compile("^-acs-position-(\\d+)-(\\d+)$");
    final RenderingController renderingController;
    final ChapterLayout layout;
    final PaginatedChapter$Callback callback;
    final List pages; // list of EPUBPage
    final int backgroundColor;
    /**
     * Null until the builder or applySummary supplies one; volatile so a summary set on one thread
     * is seen where getPaginationType reads it on another.
     */
    volatile WebViewController.RenderingSummary summary;

    private PaginatedChapter(PaginatedChapter$Builder builder) {
        this.callback = builder.callback;
        this.renderingController = builder.renderingController;
        this.layout = builder.chapterLayout;
        this.backgroundColor = builder.backgroundColor;
        this.summary = builder.renderingSummary;
        PaginatedChapter$PageCallback pageCallback = new PaginatedChapter$PageCallback(this, (byte) 0);
        this.pages = createPages(builder, pageCallback);
        // Registering last means the listener only ever sees a chapter whose pages are already in
        // place.
        renderingController.addRenderabilityListener(this);
    }

    PaginatedChapter(PaginatedChapter$Builder builder, byte token) {
        this(builder);
    }

    /**
     * One page builder is reused, changing only index and side, so page i gets index
     * firstPageIndex + i, such as 10, 11 and 12 for three rects starting at 10; the result is
     * wrapped unmodifiable.
     */
    private static List createPages(
            PaginatedChapter$Builder builder,
            EPUBPage.Callback callback) {
        int pageCount = builder.pageRects.length;
        List pages = new ArrayList(pageCount);
        {
            EPUBPage.Builder epubPageBuilder = new EPUBPage.Builder();
            epubPageBuilder.callback = callback;
            epubPageBuilder.progressionDirection = builder.progressionDirection;
            epubPageBuilder.chapterLayout = builder.chapterLayout;
            epubPageBuilder.loadingImageBuilder = builder.loadingImageBuilder;
            epubPageBuilder.dropShadows = builder.dropShadows;
            for (int i = 0; i < pageCount; ++i) {
                epubPageBuilder.pageIndex = builder.firstPageIndex + i;
                epubPageBuilder.physicalSide = builder.pageSides[i];
                EPUBPage page = epubPageBuilder.build();
                page.initLayout(builder.pageRects[i]);
                pages.add(page);
            }
            List list = Collections.unmodifiableList(pages);
            pages = list;
        }
        return pages;
    }

    @Override
    public RenderingParameter getParameter() {
        return layout.getRenderingParameter();
    }

    public final void applySummary(WebViewController.RenderingSummary summary) {
        // Only the first summary is taken; later ones are ignored and the pages keep the layout
        // from the first.
        if (this.summary != null) return;
        this.summary = summary;
        // splitRects must return one rect per page; the assert checks this only when assertions
        // are enabled.
        final Rect[] rects = layout.splitRects(summary);
        assert rects.length == pages.size();
        for (int i = 0; i < rects.length; ++i) {
            ((EPUBPage)pages.get(i)).initLayout(rects[i]);
        }
    }

    // RenderingController$RenderabilityListener
    @Override
    public void onRenderable(String sourcePath) {
        RenderingParameter renderingParameter = layout.getRenderingParameter();
        CharSequence path = renderingParameter.path;
        // The chapter is reported as selected only when the renderable source matches its own
        // rendering path exactly.
        if (sourcePath.contentEquals(path)) {
            callback.onChapterSelected(this);
        }
    }

    @Override
    public PaginationType getPaginationType() {
        WebViewController.RenderingSummary summary = this.summary;
        return summary == null ? PaginationType.NONE : summary.paginationType;
    }

    public void resolveFragment(String fragment, String secondaryFragment, ResultCallback callback) {
        // Chapters with zero or one page skip the search, so an empty chapter reports null.
        if (pages.size() <= 1) {
            callback.onResult(getFirstPage());
        } else if ((fragment == null || fragment.length() == 0) && (secondaryFragment == null || secondaryFragment.length() == 0)) {
            callback.onResult(getFirstPage());
        } else {
            // The resolver starts its search while being constructed and reports through the
            // callback, so no reference to it is kept.
            new PaginatedChapter$FragmentResolver(this, fragment, secondaryFragment, callback);
        }
    }

    /** The chapter's path in the book, the form that saved positions and the contents keep. */
    public URI getUri() {
        return layout.getChapter().getOriginalUri();
    }

    public EPUBPage getFirstPage() {
        return pages.isEmpty() ? null : (EPUBPage)pages.get(0);
    }

    public EPUBPage getLastPage() {
        return pages.isEmpty() ? null : (EPUBPage)pages.get(pages.size() - 1);
    }

    public Iterator pageIterator() {
        return pages.iterator();
    }

    public Iterator safePageIterator() {
        return Utils.reverseIterator(pages);
    }
}
