/*
 * Lays out the book's chapters one at a time on the render looper, starting from a chosen chapter
 * and working outward in both directions, and builds a PaginatedEPUBContent from them. paginate
 * starts the loop, and layoutNextChapter picks the next chapter through the scattering iterator
 * and posts a message. The handler either builds a one-page chapter directly or asks the rendering
 * controller for a summary, whose callback splits it into pages. Each result is numbered, given
 * page sides relative to the pages already placed, and appended or prepended; the content goes to
 * the initial broker once it holds a page.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.NoSuchElementException;

final class StandardPaginator extends Paginator
{
    /**
     * Visits list indices on both sides of a start index in turn. The first step yields the start
     * itself, and each later step goes one further back or forward, continuing on one side alone
     * once the other is used up. For start 2 in five items the order is 2, 1, 3, 0, 4. backIndex
     * is the lowest index visited and forwardIndex is one past the highest.
     */
    private static final class ScatteringListIterator
    {
        private final List items;

        private int backIndex;

        private int forwardIndex;

        private boolean movedForward;

        public ScatteringListIterator(final List items, final int index)
        {
            if (items == null)
                throw new NullPointerException();
            // index may equal the list size; then the first step can only move backward.
            if ((index < 0) || (items.size() < index))
                throw new NoSuchElementException();
            this.items = items;
            this.backIndex = index;
            this.forwardIndex = index;
            this.movedForward = false;
        }

        private boolean moveForward()
        {
            if (!this.hasNext())
                return false;
            ++this.forwardIndex;
            this.movedForward = true;
            return true;
        }

        private boolean moveBackward()
        {
            if (!this.hasPrevious())
                return false;
            --this.backIndex;
            this.movedForward = false;
            return true;
        }

        public final int currentIndex()
        {
            // After a forward move the newest index is forwardIndex - 1, because forwardIndex is
            // exclusive; after a backward move it is backIndex.
            return (this.movedForward ? this.forwardIndex - 1 : this.backIndex);
        }

        public final Object current()
        {
            return this.items.get(this.currentIndex());
        }

        public final boolean hasNext()
        {
            return (this.forwardIndex < this.items.size());
        }

        public final boolean hasPrevious()
        {
            return (this.backIndex > 0);
        }

        /**
         * Tries the direction opposite to the last move first and falls back to the other one;
         * returns false only when both sides are used up.
         */
        public final boolean step()
        {
            if (this.movedForward)
                return (this.moveBackward() || this.moveForward());
            else
                return (this.moveForward() || this.moveBackward());
        }

        public final boolean isMovedForward()
        {
            return this.movedForward;
        }
    }

    /**
     * Gives the order in which chapters are laid out; its last move decides whether a chapter is
     * appended or prepended.
     */
    private final ScatteringListIterator pageIterator;

    /**
     * Created lazily by ensureContent once the progression direction is known, because the content
     * needs it.
     */
    PaginatedEPUBContent content;

    /** The page progression direction. It is taken from the starter, or
     * from the first rendered chapter if the starter has none. */
    PageProgressionDirection progressionDirection;

    /** The pagination strategy matching {@link #progressionDirection}. */
    PaginationType paginationType;

    /** The layout of the chapter currently being paginated. */
    ChapterLayout chapterLayout;

    /**
     * Lowest and highest pages recorded so far; they set the page numbers and sides of the next
     * chapter laid out on each side.
     */
    private EPUBPage firstPage;

    private EPUBPage lastPage;

    /**
     * Runs on the render looper; each message lays out the chapter in chapterLayout, which
     * layoutNextChapter sets before it sends.
     */
    private final Handler handler = new Handler(RenderingController.getRenderLooper())
    {
        @Override
        public void handleMessage(final Message message)
        {
            // A non-reflowable chapter becomes a single page with no summary and a null rect, and
            // the direction defaults to left-to-right if it is still unset.
            if (!StandardPaginator.this.chapterLayout.isTextReflowable())
            {
                StandardPaginator.this.initDirection(true);
                StandardPaginator.this.ensureContent();
                final PaginatedChapter$Builder bld = new PaginatedChapter$Builder();
                bld.callback = StandardPaginator.this.content;
                bld.renderingController = StandardPaginator.this.renderingController;
                bld.chapterLayout = StandardPaginator.this.chapterLayout;
                bld.renderingSummary = null;
                bld.firstPageIndex = StandardPaginator.this.getPageOffset(1);
                bld.pageRects = new Rect[] { null };
                bld.pageSides = StandardPaginator.this.computeSides(1);
                bld.progressionDirection = StandardPaginator.this.progressionDirection;
                bld.backgroundColor = StandardPaginator.this.threadCount;
                bld.loadingImageBuilder = StandardPaginator.this.loadingImageBuilder;
                bld.dropShadows = StandardPaginator.this.dropShadowSet;
                StandardPaginator.this.recordChapter(bld.build());
                StandardPaginator.this.deliverContent(false);
                StandardPaginator.this.layoutNextChapter();
            }
            else
            {
                // Reflowable chapters are measured asynchronously, and renderCallback continues
                // the loop. When no pagination type is known yet, right-to-left is requested.
                final RenderingParameter param = StandardPaginator.this.chapterLayout.getRenderingParameter();
                final PaginationType actual = (!StandardPaginator.this.chapterLayout.isTextReflowable()
                    ? PaginationType.NONE
                    : (StandardPaginator.this.paginationType != null
                        ? StandardPaginator.this.paginationType
                        : PaginationType.RIGHT_TO_LEFT));
                StandardPaginator.this.renderingController.getSummary(param, actual, StandardPaginator.this.renderCallback);
            }
        }
    };

    final ResultCallback renderCallback = new ResultCallback()
    {
        @Override
        public final void onResult(final Object summary)
        {
            // A null summary cancels pagination instead of recording a chapter, so no further
            // chapters are laid out.
            if (summary == null)
            {
                StandardPaginator.this.cancelPagination();
                return;
            }
            // When the starter gave no direction, the first rendered chapter's text orientation
            // fixes it; horizontal text gives left-to-right.
            StandardPaginator.this.initDirection(((WebViewController.RenderingSummary)summary).horizontalText);
            StandardPaginator.this.ensureContent();
            // The summary is split into one rect per page, so count is the chapter's page count.
            final Rect[] rects = StandardPaginator.this.chapterLayout.splitRects((WebViewController.RenderingSummary)summary);
            final int count = rects.length;
            final PaginatedChapter$Builder bld = new PaginatedChapter$Builder();
            bld.callback = StandardPaginator.this.content;
            bld.renderingController = StandardPaginator.this.renderingController;
            bld.chapterLayout = StandardPaginator.this.chapterLayout;
            bld.renderingSummary = (WebViewController.RenderingSummary)summary;
            bld.firstPageIndex = StandardPaginator.this.getPageOffset(count);
            bld.pageRects = rects;
            bld.pageSides = StandardPaginator.this.computeSides(count);
            bld.progressionDirection = StandardPaginator.this.progressionDirection;
            bld.backgroundColor = StandardPaginator.this.threadCount;
            bld.loadingImageBuilder = StandardPaginator.this.loadingImageBuilder;
            bld.dropShadows = StandardPaginator.this.dropShadowSet;
            StandardPaginator.this.recordChapter(bld.build());
            StandardPaginator.this.deliverContent(false);
            StandardPaginator.this.layoutNextChapter();
        }
    };

    protected StandardPaginator(final Paginator$Starter starter)
    {
        super(starter);

        final int startIndex = StandardPaginator.computeInitialIndex(starter);
        this.pageIterator = new ScatteringListIterator(this.chapters, startIndex);
        // A direction given by the starter is fixed here, so initDirection later leaves it
        // unchanged; otherwise the first chapter laid out decides it.
        if (this.direction != null)
        {
            switch (this.direction)
            {
            case LEFT_TO_RIGHT:
                this.progressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
                this.paginationType = PaginationType.TOP_TO_BOTTOM;
                break;
            case RIGHT_TO_LEFT:
                this.progressionDirection = PageProgressionDirection.RIGHT_TO_LEFT;
                this.paginationType = PaginationType.RIGHT_TO_LEFT;
                break;
            }
        }
    }

    /**
     * A forward chapter starts right after the last page, and a backward chapter ends right before
     * the first page. For example, a 4-page chapter prepended to a first page numbered 10 starts
     * at 6. The first chapter recorded starts at 0.
     */
    private int getPageOffset(final int count)
    {
        int offset = 0;
        if (this.pageIterator.isMovedForward())
        {
            if (this.lastPage != null)
                offset = this.lastPage.getPageNo() + 1;
        }
        else
        {
            if (this.firstPage != null)
                offset = this.firstPage.getPageNo() - count;
        }
        return offset;
    }

    /**
     * Used only when pageCount is zero or less and a title is present: the title is parsed as a
     * URI, its fragment is stripped, and the index of the matching chapter is returned. A
     * malformed URI or an unmatched chapter falls back to index 0.
     */
    private static int computeInitialIndex(final Paginator$Starter starter)
    {
        int startIndex = 0;
        final int pageCount = starter.pageCount;
        final String title = starter.title;
        if ((pageCount <= 0) && (title != null))
        {
            final URI startURI;
            try
            {
                startURI = new URI(title);
            }
            catch (URISyntaxException e)
            {
                return startIndex;
            }
            startIndex = Utils.indexOfChapter(Utils.stripFragment(startURI), starter.chapters);
            if (startIndex < 0)
                startIndex = 0;
        }
        return startIndex;
    }

    /** Computes the physical side of the page adjacent to {@code that}.
     * {@code advancing} selects the side used when {@code that} is a
     * two-page spread. */
    private PhysicalPageSide getPhysicalSide(final EPUBPage that, final boolean advancing)
    {
        // A single page's neighbour faces the other way. After a spread, the side depends on
        // whether the new chapter follows it (verso) or precedes it (recto).
        final LogicalPageSide base = that.getLogicalSide();
        final LogicalPageSide side = (base != LogicalPageSide.SPREAD
            ? base.opposite()
            : (advancing ? LogicalPageSide.VERSO : LogicalPageSide.RECTO));
        return PhysicalPageSide.fromLogicalSide(side, this.progressionDirection);
    }

    private void recordChapter(final PaginatedChapter chapter)
    {
        // left and right report that no chapter remains before or after, which tells refreshSheets
        // which ends are final.
        final boolean left = !this.pageIterator.hasPrevious();
        final boolean right = !this.pageIterator.hasNext();
        if (this.pageIterator.isMovedForward())
        {
            this.content.appendChapter(chapter);
            this.content.refreshSheets(left, right);
            this.lastPage = chapter.getLastPage();
            // firstPage is set only once in forward mode and lastPage only once in backward mode,
            // so both bounds exist after the first chapter.
            if (this.firstPage == null)
                this.firstPage = chapter.getFirstPage();
        }
        else
        {
            this.content.prependChapter(chapter);
            this.content.refreshSheets(left, right);
            this.firstPage = chapter.getFirstPage();
            if (this.lastPage == null)
                this.lastPage = chapter.getLastPage();
        }
    }

    private final void initDirection(final boolean leftToRight)
    {
        // Only the first call made while no direction is set has an effect.
        if (this.progressionDirection == null)
        {
            if (leftToRight)
            {
                this.progressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
                this.paginationType = PaginationType.TOP_TO_BOTTOM;
            }
            else
            {
                this.progressionDirection = PageProgressionDirection.RIGHT_TO_LEFT;
                this.paginationType = PaginationType.RIGHT_TO_LEFT;
            }
        }
    }

    /**
     * Fills count sides, starting with front and alternating; a count of 3 gives front, opposite,
     * front.
     */
    private static PhysicalPageSide[] alternateSides(PhysicalPageSide front, final int count)
    {
        final PhysicalPageSide[] sides = new PhysicalPageSide[count];
        for (int i = 0; i < sides.length; ++i)
        {
            sides[i] = front;
            front = front.opposite();
        }
        return sides;
    }

    final void layoutNextChapter()
    {
        // Cancellation is checked before each chapter, so a cancelled broker stops the loop at the
        // next step. When the iterator is used up, nothing more is sent and pagination ends.
        if ((this.resultBroker != null) && this.resultBroker.isCancelled())
            this.cancelPagination();
        else if (this.pageIterator.step())
        {
            // Stored in a field because the handler reads it when the empty message arrives.
            this.chapterLayout = new ChapterLayout(this.parameter, (Chapter)this.pageIterator.current(), null);
            this.handler.sendEmptyMessage(0);
        }
    }

    private void deliverContent(final boolean aborts)
    {
        // Delivers at most once, as soon as the content has a page, so reading can begin before
        // the other chapters are laid out; aborts forces delivery even with no pages.
        if (!this.initialBroker.isDone() && (aborts || (this.content.getPageNoManager().getPageCount() != 0)))
        {
            final PaginatedEPUBContentProxy delegate = new PaginatedEPUBContentProxy(this.content, this.publication, this.looper, RenderingController.getRenderLooper());
            this.initialBroker.setResult(delegate);
        }
    }

    /** Determines the physical side of pages yielded from the current chapter. */
    private PhysicalPageSide[] computeSides(final int count)
    {
        // A side fixed by the chapter layout wins. Otherwise a forward chapter continues from the
        // side after lastPage, and a backward chapter is filled from its last page backwards,
        // starting with the side before firstPage, so that its end meets the current first page.
        // With no neighbouring page, the side cached for this chapter index is used, or verso if
        // none is cached.
        final int i = this.pageIterator.currentIndex();
        final PhysicalPageSide expected = this.chapterLayout.getPhysicalPageSide();

        final PhysicalPageSide[] sides;
        if (expected != null)
            sides = StandardPaginator.alternateSides(expected, count);
        else
        {
            if (this.pageIterator.isMovedForward())
            {
                if (this.lastPage != null)
                    sides = StandardPaginator.alternateSides(this.getPhysicalSide(this.lastPage, true), count);
                else
                {
                    LogicalPageSide side = this.cache.getPageSide(this.parameter, i);
                    if (side == null)
                        side = LogicalPageSide.VERSO;
                    sides = StandardPaginator.alternateSides(PhysicalPageSide.fromLogicalSide(side, this.progressionDirection), count);
                }
            }
            else
            {
                if (this.firstPage != null)
                {
                    PhysicalPageSide r = this.getPhysicalSide(this.firstPage, false);
                    sides = new PhysicalPageSide[count];
                    for (int j = sides.length; --j >= 0; r = r.opposite())
                        sides[j] = r;
                }
                else
                {
                    LogicalPageSide side = this.cache.getPageSide(this.parameter, i);
                    if (side == null)
                        side = LogicalPageSide.VERSO;
                    sides = StandardPaginator.alternateSides(PhysicalPageSide.fromLogicalSide(side, this.progressionDirection), count);
                }
            }
        }

        // The first page's logical side is cached per chapter index for later runs that have no
        // neighbouring page; an empty chapter caches nothing.
        assert sides.length == count;
        if (count > 0)
        {
            final LogicalPageSide side = sides[0].toLogicalSide(this.progressionDirection);
            this.cache.setPageSide(this.parameter, i, side);
        }
        return sides;
    }

    final void ensureContent()
    {
        if (this.content == null)
        {
            // Spread mode is the inverse of the parameter's singleSheet flag.
            this.content = new PaginatedEPUBContent(this.progressionDirection, this.chapters, this.pageCount, this.renderingController, !this.parameter.singleSheet);
        }
    }

    final void cancelPagination()
    {
        // Ends pagination; if content exists, both ends are refreshed as final because no more
        // chapters will be added.
        this.initialBroker.cancel(false);

        if (this.content != null)
            this.content.refreshSheets(true, true);
    }

    /** Generates the paginated sheets in sequence. */
    @Override
    protected final void paginate()
    {
        // With no chapters, empty content is delivered at once with a left-to-right default;
        // aborts is passed so delivery does not wait for a page.
        if (this.chapters.isEmpty())
        {
            this.initDirection(true);
            this.ensureContent();
            this.deliverContent(true);
        }
        else
        {
            // The cache reserves one side slot per chapter before the first layout.
            this.cache.reserveSides(this.parameter, this.chapters.size());
            this.layoutNextChapter();
        }
    }
}
