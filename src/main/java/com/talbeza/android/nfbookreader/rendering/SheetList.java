/*
 * Builds an ordered run of sheets from pages added one at a time at either end, and answers
 * page-number queries over it. Each page comes with a logical side. A RECTO page at the low end
 * waits as the pending head, and a VERSO page at the high end waits as the pending tail, until the
 * page that pairs with it arrives. A SPREAD page gets a sheet of its own. A pending page with no
 * partner is flushed into a sheet with one side passed as null. finalizeHead and finalizeTail
 * flush the pending pages and stop further growth at that end.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.PageNoManager;

import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * The {@code SheetList} is a list of {@link Sheet}s. We can create {@link Sheet} from {@link Page}s
 * or multiple {@link Page}s.
 */
public final class SheetList implements PageNoManager, Iterable<Sheet> {
    /**
     * Kept in page-number order, because pages are only ever added next to either end.
     */
    private final LinkedList<Sheet> sheets = new LinkedList<>();
    private final SheetFactory sheetFactory;
    /**
     * A low-end recto waiting for the verso before it; null when nothing is pending.
     */
    private Page headPage = null;
    /**
     * A high-end verso waiting for the recto after it; null when nothing is pending.
     */
    private Page tailPage = null;
    private boolean headFinalized = false;
    private boolean tailFinalized = false;
    private NewSheetListener newSheetListener = null;

    public SheetList(SheetFactory sheetFactory) {
        if (sheetFactory == null) {
            throw new NullPointerException();
        }

        this.sheetFactory = sheetFactory;
    }

    private Sheet createSheet(Page leftPage, Page rightPage) {
        return sheetFactory.createSheet(leftPage, rightPage);
    }

    private void prependSheet(Sheet sheet) {
        if (headFinalized) {
            throw new IllegalStateException("finalizeHead has been called");
        }

        sheets.addFirst(sheet);

        if (newSheetListener != null) {
            newSheetListener.onSheetAdded(sheet);
        }
    }

    /**
     * VERSO closes a pair with the pending recto, so a head recto 5 plus verso 4 gives the sheet
     * (4, 5); RECTO first flushes any older pending recto.
     */
    private void addHeadPage(Page page, LogicalPageSide side) {
        switch (side) {
        case RECTO:
            flushHead();
            headPage = page;
            break;
        case VERSO:
            prependSheet(createSheet(page, headPage));
            headPage = null;
            break;
        case SPREAD:
            flushHead();
            prependSheet(sheetFactory.createSheet(page));
            break;
        }
    }

    private void appendSheet(Sheet sheet) {
        if (tailFinalized) {
            throw new IllegalStateException("finalizeTail has been called");
        }

        sheets.addLast(sheet);

        if (newSheetListener != null) {
            newSheetListener.onSheetAdded(sheet);
        }
    }

    /**
     * Mirrors addHeadPage at the high end: a pending verso 6 plus recto 7 gives (6, 7).
     */
    private void addTailPage(Page page, LogicalPageSide side) {
        switch (side) {
        case RECTO:
            appendSheet(createSheet(tailPage, page));
            tailPage = null;
            break;
        case VERSO:
            flushTail();
            tailPage = page;
            break;
        case SPREAD:
            flushTail();
            appendSheet(sheetFactory.createSheet(page));
            break;
        }
    }

    private void flushHead() {
        if (headPage != null) {
            prependSheet(createSheet(null, headPage));
            headPage = null;
        }
    }

    private void flushTail() {
        if (tailPage != null) {
            appendSheet(createSheet(tailPage, null));
            tailPage = null;
        }
    }

    public Sheet getSheetByPageNo(int pageNo) {
        // Integer.MIN_VALUE means "no page" in this class, so it never matches a sheet.
        if (pageNo == Integer.MIN_VALUE) {
            return null;
        }

        // The scan starts at the nearer end, so sheets spanning 1 to 100 give a midpoint of 50:
        // page 30 is searched from the front and page 80 from the back. The first sheet that
        // passes pageNo decides the result, and pending pages are never found.
        if (pageNo <= (getFirstPageNo() + getLastPageNo())/2) {
            ListIterator<Sheet> it = sheets.listIterator();
            while (it.hasNext()) {
                Sheet s = it.next();
                if (pageNo <= s.getLastPageNo()) {
                    if (pageNo >= s.getFirstPageNo()) {
                        return s;
                    }
                    return null;
                }
            }
        } else {
            ListIterator<Sheet> it = sheets.listIterator(sheets.size());
            while (it.hasPrevious()) {
                Sheet s = it.previous();
                if (pageNo >= s.getFirstPageNo()) {
                    if (pageNo <= s.getLastPageNo()) {
                        return s;
                    }
                    return null;
                }
            }
        }

        // No sheet contains the page number
        return null;
    }

    public void addPage(Page page, LogicalPageSide side) {
        if (page == null) {
            throw new NullPointerException();
        }
        if (side == null) {
            throw new NullPointerException();
        }

        // page numbers of head/tail; Integer.MIN_VALUE while there is no page yet
        int pageNo = page.getPageNo();
        // Each end falls back from its pending page to the outer sheet and then to the other
        // pending page, so a lone pending recto 5 makes both ends 5.
        int headPageNo = (headPage != null)        ? headPage.getPageNo() :
                         ((!sheets.isEmpty())      ? sheets.getFirst().getFirstPageNo() :
                         ((tailPage != null)       ? tailPage.getPageNo() : Integer.MIN_VALUE));
        int tailPageNo = (tailPage != null)        ? tailPage.getPageNo() :
                         ((!sheets.isEmpty())      ? sheets.getLast().getLastPageNo() :
                         ((headPage != null)       ? headPage.getPageNo() : Integer.MIN_VALUE));

        // For the first page, RECTO and VERSO pages wait as pending pages, and a SPREAD page
        // becomes a sheet at once.
        if (headPageNo == Integer.MIN_VALUE) {
            assert tailPageNo == Integer.MIN_VALUE;
            switch (side) {
            case RECTO:
                headPage = page;
                return;
            case VERSO:
                tailPage = page;
                return;
            case SPREAD:
                prependSheet(sheetFactory.createSheet(page));
                return;
            }
        }

        if (pageNo < headPageNo) {
            // Only the page directly below the head is accepted: a head of 5 accepts 4 but rejects
            // 3.
            if (pageNo >= headPageNo - 1) {
                addHeadPage(page, side);
            } else {
                throw new IllegalArgumentException("too small page number");
            }
        } else if (pageNo <= tailPageNo) {
            // A number that equals a pending end is accepted only to pair with it, as a VERSO
            // against the head or a RECTO against the tail; any other duplicate throws.
            if (pageNo == headPageNo && headPage != null) {
                assert pageNo == headPage.getPageNo();
                if (side == LogicalPageSide.VERSO) {
                    addHeadPage(page, side);
                    return;
                }
            }
            if (pageNo == tailPageNo && tailPage != null) {
                assert pageNo == tailPage.getPageNo();
                if (side == LogicalPageSide.RECTO) {
                    addTailPage(page, side);
                    return;
                }
            }
            throw new IllegalArgumentException("a page already exists that has the same page number");
        } else {
            // Only the page directly above the tail is accepted.
            if (pageNo <= tailPageNo + 1) {
                addTailPage(page, side);
            } else {
                throw new IllegalArgumentException("too large page number");
            }
        }
    }

    public void setNewSheetListener(NewSheetListener listener) {
        this.newSheetListener = listener;
    }

    // methods in PageNoManager
    @Override
    public boolean canNavigate() {
        return headFinalized && tailFinalized;
    }

    @Override
    public boolean hasPrevious() {
        return headFinalized;
    }

    @Override
    public boolean hasNext() {
        return tailFinalized;
    }

    @Override
    public int getPageCount() {
        // Counts every number from the first sheet to the last, so sheets spanning 3 to 8 give 6;
        // pending pages are not counted.
        return (sheets.isEmpty()) ? 0 : getLastPageNo() - getFirstPageNo() + 1;
    }

    @Override
    public int getFirstPageNo() {
        return (sheets.isEmpty()) ? Integer.MIN_VALUE : sheets.getFirst().getFirstPageNo();
    }

    @Override
    public int getLastPageNo() {
        return (sheets.isEmpty()) ? Integer.MIN_VALUE : sheets.getLast().getLastPageNo();
    }

    /**
     * Adds each pending page to getPageCount, so no sheets and one pending recto give 1.
     */
    public int getPageCount2() {
        int n = getPageCount();
        if (headPage != null) {
            ++n;
        }
        if (tailPage != null) {
            ++n;
        }
        return n;
    }

    public void finalizeHead() {
        // The flush must come before the flag, because prependSheet throws once the flag is set.
        flushHead();
        headFinalized = true;
    }

    public void finalizeTail() {
        flushTail();
        tailFinalized = true;
    }

    @Override
    public Iterator<Sheet> iterator() {
        return sheets.iterator();
    }

    /**
     * Notified for every sheet as it is prepended or appended, including sheets made by flushes
     * and finalize calls.
     */
    public interface NewSheetListener extends EventListener {
        void onSheetAdded(Sheet newSheet);
    }
}
