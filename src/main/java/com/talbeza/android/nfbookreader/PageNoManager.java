/*
 * Reports what is known of a content's pages: whether navigation works, whether earlier or later
 * pages exist, the page count, and the first and last page numbers. The nested
 * MirroringPageNoManager takes a snapshot of another manager with copyFrom and answers from it.
 * Every access to the snapshot is synchronized on the mirror itself, so a reader on another thread
 * never mixes values from two different copies.
 */
package com.talbeza.android.nfbookreader;

/**
 * The page numbers a content knows so far.
 */
public interface PageNoManager {
    boolean canNavigate();

    boolean hasPrevious();

    boolean hasNext();

    int getPageCount();

    int getFirstPageNo();

    int getLastPageNo();

    /**
     * A copy of another manager's answers, taken with copyFrom, so other threads can read it while
     * the content keeps changing.
     */
    final class MirroringPageNoManager implements PageNoManager {
        private boolean canNavigate;
        private boolean hasPrevious;
        private boolean hasNext;
        private int pageCount;
        private int firstPageNo;
        private int lastPageNo;

        public MirroringPageNoManager() {
            reset();
        }

        public synchronized void reset() {
            canNavigate = hasPrevious = hasNext = false;
            pageCount = 0;
            // Integer.MIN_VALUE marks that no page numbers are known, which goes with pageCount 0
            // and all three flags false.
            firstPageNo = lastPageNo = Integer.MIN_VALUE;
        }

        /**
         * Only this mirror's lock is held while m is read, so the six values form one consistent
         * snapshot only when m does not change during the call.
         */
        public synchronized void copyFrom(PageNoManager m) {
            canNavigate = m.canNavigate();
            hasPrevious = m.hasPrevious();
            hasNext = m.hasNext();
            pageCount = m.getPageCount();
            firstPageNo = m.getFirstPageNo();
            lastPageNo = m.getLastPageNo();
        }

        @Override
        public synchronized boolean canNavigate() {
            return canNavigate;
        }

        @Override
        public synchronized boolean hasPrevious() {
            return hasPrevious;
        }

        @Override
        public synchronized boolean hasNext() {
            return hasNext;
        }

        @Override
        public synchronized int getPageCount() {
            return pageCount;
        }

        @Override
        public synchronized int getFirstPageNo() {
            return firstPageNo;
        }

        @Override
        public synchronized int getLastPageNo() {
            return lastPageNo;
        }
    }
}
