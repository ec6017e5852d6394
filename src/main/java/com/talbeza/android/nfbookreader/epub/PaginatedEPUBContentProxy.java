/*
 * Wraps a PaginatedEPUBContent for callers on another thread: sheet lookups are posted to the
 * content looper as TaskBrokers and the caller blocks until each broker has a result, while change
 * callbacks come back on the entry looper through the listener handler. Page numbering is served
 * from a mirroring manager filled at construction and refreshed whenever sheets are added or the
 * content changes. The table of contents is built straight from the publication without going
 * through the content.
 */
package com.talbeza.android.nfbookreader.epub;

import android.os.Looper;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageNoManager.MirroringPageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.EPUBPublication.NavigationItem;
import com.talbeza.util.epub.EPUBPublication.NavigationList;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * A thread-safe backend to PaginatedEPUBContent.
 */
final class PaginatedEPUBContentProxy extends PaginatedContent {
  final PaginatedEPUBContent content;
  final PageNoManager.MirroringPageNoManager pageNoManager;
  private final PaginatedEPUBContentProxy$ContentHandler handler;
  private final EPUBPublication publication;

  public PaginatedEPUBContentProxy(PaginatedEPUBContent content, EPUBPublication publication, Looper entryThread, Looper contentThread) {
    handler = new PaginatedEPUBContentProxy$ContentHandler(this, contentThread);
    this.content = content;
    pageNoManager = new PageNoManager.MirroringPageNoManager();
    this.publication = publication;
    // The mirror is filled before the listener is installed, so numbering is valid from the first
    // call.
    pageNoManager.copyFrom(content.getPageNoManager());
    content.setChangeListener(new PaginatedEPUBContentProxy$ListenerHandler(this, entryThread));
  }

  @Override
  public PageProgressionDirection getPageProgressionDirection() {
    return content.getPageProgressionDirection();
  }

  @Override
  public PageNoManager getPageNoManager() {
    return pageNoManager;
  }

  @Override
  public Sheet getSheetById(Serializable sheetId) {
    URI uri = PaginatedEPUBContent.toUri(sheetId);
    // Ids that do not convert to a URI give null at once, without a round trip.
    if (uri == null) return null;
    TaskBroker broker = new TaskBroker(uri);
    handler.sendRequest(PaginatedEPUBContentProxy$ContentHandler.GET_SHEET_BY_ID, broker);
    // Blocks until the broker is answered; for a URI whose chapter is not yet paginated that can
    // be after more chapters are added or navigation becomes possible.
    return (Sheet)awaitBrokerResult(broker);
  }

  /**
   * Must not be called on the content looper's own thread, since it would wait for a message that
   * thread cannot handle while it is blocked.
   */
  @Override
  public Sheet getSheet(int targetPageNo) {
    TaskBroker broker = new TaskBroker(Integer.valueOf(targetPageNo));
    handler.sendRequest(PaginatedEPUBContentProxy$ContentHandler.GET_SHEET, broker);
    return (Sheet)awaitBrokerResult(broker);
  }
  
  /**
   * Waits without reacting to interruption; an execution failure is rethrown as AssertionError.
   */
  private static Object awaitBrokerResult(TaskBroker broker) {
    Object result;
    try {
      result = broker.getUninterruptibly();
    } catch (ExecutionException e) {
      throw new AssertionError(e);
    }
    return result;
  }

  @Override
  public List getSheets() {
    List index;
    if (publication == null) {
      index = Collections.emptyList();
    } else {
      // Prefers the navigation list named toc and falls back to the publication's nav points when
      // there is none; hidden items are skipped, depth becomes the order value, and
      // Integer.MIN_VALUE is passed as the first Index argument.
      EPUBPublication.NavigationList list = publication.getNavigationList("toc");
      EPUBPublication.NavigationItem[] navPoints = list != null? list.getItems() : publication.getNavPoints();
      index = new ArrayList(navPoints.length);
      for (int i = 0, len = navPoints.length; i < len; i++) {
        EPUBPublication.NavigationItem navPoint = navPoints[i];
        if (navPoint.isHidden()) continue;
        URI uri = navPoint.getUri();
        String label = navPoint.getLabel();
        int order = navPoint.getDepth();
        index.add(new Index(Integer.MIN_VALUE, uri, label, order));
      }
    }
    return index;
  }
}
