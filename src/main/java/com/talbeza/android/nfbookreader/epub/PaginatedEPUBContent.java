/*
 * Builds the paged view of an EPUB book as its chapters arrive. appendChapter and prependChapter
 * feed each chapter's pages into a SheetList until the page limit is reached, and refreshSheets
 * finalizes the head or tail once that end has no further sheets. Requests for a sheet by URI are
 * kept as TaskBrokers in pendingBrokers and retried after every added chapter and whenever the
 * sheet list becomes navigable. A change listener, when set, hears of added sheets, content
 * changes and updated sheets, and the chapter reported through onChapterChanged steers rendering
 * hints toward its neighbours.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent.ChangeListener;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.android.nfbookreader.rendering.SheetFactory;
import com.talbeza.android.nfbookreader.rendering.SheetList;
import com.talbeza.android.nfbookreader.rendering.SheetList.NewSheetListener;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contains multiple Sheets in corresponding Chapters.
 */
final class PaginatedEPUBContent extends PaginatedContent implements PaginatedChapter$Callback {
  private final PageProgressionDirection direction;
  private final SheetList sheets;
  private final List spine;
  private final List chapters;
  /**
   * Always positive after construction, with Integer.MAX_VALUE meaning no limit.
   */
  private final int pageLimit;
  private final RenderingController renderingController;
  /**
   * Brokers whose URI names a spine chapter that is not paginated yet, waiting while the sheet
   * list cannot navigate; each is retried by resolvePendingBrokers.
   */
  private final List pendingBrokers = new ArrayList();
  /**
   * Null until onChapterChanged runs, which leaves prefetchChapters without hints.
   */
  private PaginatedChapter currentChapter;
  
  /**
   * @param pageLimit -1: no limit
   */
  public PaginatedEPUBContent(PageProgressionDirection direction, List spine, int pageLimit, RenderingController renderingController, boolean showDummyPage) {
    // Zero and every negative value disable the limit, not only -1.
    if (pageLimit <= 0) {
      pageLimit = Integer.MAX_VALUE;
    }
    this.direction = direction;
    boolean reverse;
    // Left-to-right and top-to-bottom progression build the sheet factory with reverse true,
    // right-to-left with false; any other direction is rejected.
    switch (direction) {
    case LEFT_TO_RIGHT:
    case TOP_TO_BOTTOM:
      reverse = true; break;
    case RIGHT_TO_LEFT:
      reverse = false; break;
    default:
      throw new AssertionError();
    }
    SheetFactory.StandardSheetFactory factory = new SheetFactory.StandardSheetFactory(reverse, showDummyPage);
    
    sheets = new SheetList(new EPUBSheetFactory(factory));
    this.spine = spine;
    final int spineCount = spine.size();
    chapters = new ArrayList(spineCount);
    this.pageLimit = pageLimit;
    this.renderingController = renderingController;
    
    // Forwards each sheet the list creates to whatever change listener is set at that moment,
    // naming this content as the source.
    sheets.setNewSheetListener(new SheetList.NewSheetListener() {
      @Override
      public void onSheetAdded(Sheet sheet) {
        PaginatedContent.ChangeListener changeListener = getChangeListener();
        if (changeListener != null) {
          changeListener.onSheetAdded(PaginatedEPUBContent.this, sheet);
        }
      }
    });
    // An empty spine leaves no chapter to add, so both ends are finalized at once.
    if (spine.isEmpty()) {
      refreshSheets(true, true);
    }
  }
  
  @Override
  public Sheet getSheetById(Serializable sheetId) {
    // Lookup by id goes through addPendingBroker instead, which may answer asynchronously.
    throw new UnsupportedOperationException();
  }
  
  /**
   * @return An URI, or null.
   */
  public static URI toUri(Serializable fragmentOrUri) {
    // A URI is returned as is and a String is parsed; an unparseable String or any other type,
    // null included, gives null.
    URI pageUri;
    if (fragmentOrUri instanceof URI) {
      pageUri = (URI)fragmentOrUri;
    } else if (fragmentOrUri instanceof String) {
      try {
        pageUri = new URI((String)fragmentOrUri);
      } catch (URISyntaxException e) {
        pageUri = null;
      }
    } else {
      pageUri = null;
    }
    return pageUri;
  }
  
  private void resolvePendingBrokers() {
    if (pendingBrokers.isEmpty()) return;
    
    // Removing through the iterator drops brokers that were handled, while those still waiting
    // stay for the next call.
    Iterator iter = pendingBrokers.iterator();
    while (iter.hasNext()) {
      TaskBroker broker = (TaskBroker)iter.next();
      if (resolveBroker(broker)) {
        iter.remove();
      }
    }
  }
  
  private boolean resolveBroker(final TaskBroker broker) {
    // The tag must be a URI; its fragment is stripped only to find the chapter, and the full URI's
    // fragment is then resolved inside that chapter.
    final URI uri = (URI)broker.getTag();
    URI chapterUri = Utils.stripFragment(uri);
    if (Utils.indexOfChapter(chapterUri, spine) < 0) { // Chapter is not in spine.
      // Answered with null and reported as done, so the broker leaves the pending list.
      broker.setResult(null);
      return true;
    }
    int chapterIndex = Utils.indexOfPaginatedChapter(chapterUri, chapters);
    if (chapterIndex < 0) { // Not paginated
      // Returning false keeps the broker pending while the list cannot navigate; once it can, the
      // broker is answered with null.
      if (!sheets.canNavigate()) return false;
      broker.setResult(null);
      return true;
    }
    PaginatedChapter chapter = (PaginatedChapter)chapters.get(chapterIndex);
    // Resolution is asynchronous: the broker counts as handled at once, and the callback later
    // sets the sheet holding the found page, or null when no page was found.
    chapter.resolveFragment(uri.getRawFragment(), uri.getFragment(), new ResultCallback() {
      @Override
      public void onResult(Object result) {
        EPUBPage resultPage = (EPUBPage)result;
        broker.setResult(resultPage == null? null : PaginatedEPUBContent.this.getSheet(resultPage.getPageNo()));
      }
    });
    return true;
  }
  
  /**
   * Each flag acts only on an end with no further sheets; a flag for an end that still has sheets
   * is cleared, and when both end up cleared nothing else happens.
   */
  public void refreshSheets(boolean preferHead, boolean preferTail) {
    if (preferHead) {
      if (!sheets.hasPrevious()) {
        sheets.finalizeHead();
      } else {
        preferHead = false;
      }
    }
    if (preferTail) {
      if (!sheets.hasNext()) {
        sheets.finalizeTail();
      } else {
        preferTail = false;
      }
    }
    if (!preferHead && !preferTail) return;
    
    // Once navigation is possible, pending brokers for unpaginated chapters can be answered with
    // null.
    if (sheets.canNavigate()) {
      resolvePendingBrokers();
    }
    PaginatedContent.ChangeListener listener = getChangeListener();
    if (listener != null) {
      listener.onContentChanged(PaginatedEPUBContent.this);
      // After the head is finalized every sheet in the list is reported as updated, not only new
      // ones.
      if (preferHead) {
        Iterator iter = sheets.iterator();
        while (iter.hasNext()) {
          listener.onSheetUpdated(PaginatedEPUBContent.this, (Sheet)iter.next());
        }
      }
    }
  }

  /**
   * A replacement for the super class's implementation.
   */
  @Override
  public int getPageOffset() {
    // With no previous sheets the offset is Integer.MIN_VALUE rather than a page number.
    return sheets.hasPrevious()? sheets.getFirstPageNo() : Integer.MIN_VALUE;
  }

  public void addPendingBroker(TaskBroker broker) {
    // A broker that can be answered now is never queued.
    if (!resolveBroker(broker)) {
      pendingBrokers.add(broker);
    }
  }
  
  public void prependChapter(PaginatedChapter chapter) {
    // Inserted at index 0 so the new chapter comes first; its pages come from safePageIterator,
    // while appendChapter uses pageIterator.
    chapters.add(0, chapter);
    appendPages(chapter.safePageIterator());
    prefetchChapters();
    resolvePendingBrokers();
  }
  
  @Override
  public Sheet getSheet(int targetPageNo) {
    return sheets.getSheetByPageNo(targetPageNo);
  }
  
  @Override
  public PageProgressionDirection getPageProgressionDirection() {
    return direction;
  }
  
  @Override
  public PageNoManager getPageNoManager() {
    return sheets;
  }
  
  /**
   * Implements PaginatedChapter$Callback interface.
   */
  @Override
  public void onChapterChanged(PaginatedChapter chapter) {
    // Rendering hints follow the chapter just switched to.
    currentChapter = chapter;
    prefetchChapters();
  }
  
  /**
   * Implements PaginatedChapter$Callback interface.
   * When 'chapter' is updated, only the sheets within it are updated.
   */
  @Override
  public void onChapterSelected(PaginatedChapter chapter) {
    PaginatedContent.ChangeListener listener = getChangeListener();
    // Needs a listener and both a first and last page in the chapter; otherwise nothing is
    // reported.
    if (listener != null && chapter.getFirstPage() != null && chapter.getLastPage() != null) {
      int min = chapter.getFirstPage().getPageNo();
      int max = chapter.getLastPage().getPageNo();
      Iterator iter = sheets.iterator();
      while (iter.hasNext()) {
        Sheet sheet = (Sheet)iter.next();
        // Overlap test on page ranges: with chapter pages 5 to 9, a sheet spanning 4 to 5 is
        // updated and one spanning 10 to 11 is not.
        if (sheet.getFirstPageNo() <= max && sheet.getLastPageNo() >= min) {
          listener.onSheetUpdated(PaginatedEPUBContent.this, sheet);
        }
      }
    }
  }
  
  public void appendChapter(PaginatedChapter chapter) {
    chapters.add(chapter);
    appendPages(chapter.pageIterator());
    prefetchChapters();
    resolvePendingBrokers();
  }
  
  /**
   * Stops once the page count reaches pageLimit, finalizing both ends and dropping the rest of the
   * iterator. Example: with pageLimit 10 and 8 pages held, a 5-page chapter adds two pages, then
   * at count 10 refreshSheets(true, true) runs and the loop breaks. The check runs only while
   * pages remain, so a chapter that exactly fills the limit does not trigger it.
   */
  private void appendPages(Iterator iter) {
    while (iter.hasNext()) {
      if (sheets.getPageCount() >= pageLimit) {
        refreshSheets(true, true);
        break;
      }
      EPUBPage page = (EPUBPage)iter.next();
      sheets.addPage(page, page.getLogicalSide());
    }
  }
  
  private void prefetchChapters() {
    // If the current chapter is unset or not among the paginated chapters, no hints are sent.
    int index = chapters.indexOf(currentChapter);
    if (index < 0) return;
    List hints = new ArrayList(4);
    // Hints go in the order current, next, previous, then the one after next, and replace the
    // controller's hinted set on each call; indices past either end are passed to
    // Utils.addElementAt as they are.
    Utils.addElementAt(chapters, index    , hints);
    Utils.addElementAt(chapters, index + 1, hints);
    Utils.addElementAt(chapters, index - 1, hints);
    Utils.addElementAt(chapters, index + 2, hints);
    renderingController.setHintedParameters(hints);
  }

  @Override
  public List getSheets() {
    // The proxy builds this list from the publication's navigation instead.
    throw new UnsupportedOperationException(); 
  }
}
