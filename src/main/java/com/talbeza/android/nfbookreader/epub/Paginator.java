/*
 * Base for paginators, which are built from a Paginator$Starter and then run paginate. The
 * constructor copies the starter's settings and throws NullPointerException for any missing
 * required one, so a bad setup fails on the constructing thread before anything is posted. It also
 * records that thread's looper and creates initialBroker, which Paginator$Starter.start returns to
 * its caller.
 */
package com.talbeza.android.nfbookreader.epub;

import android.os.Looper;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.PageProgressionDirection;

import java.util.List;

abstract class Paginator {
  protected final RenderingController renderingController;
  protected final EPUBPublication publication;
  protected final List chapters;
  protected final PageProgressionDirection direction;
  protected final PaginationParameter parameter;
  protected final Cache cache;
  protected final int threadCount;
  protected final LoadingImage.Builder loadingImageBuilder;
  protected final DropShadowSet dropShadowSet;
  final TaskBroker resultBroker;
  /**
   * Captured when the object is built, which can be a different thread from the one that runs
   * paginate; null when the constructing thread has no looper.
   */
  protected final Looper looper = Looper.myLooper();
  /**
   * Created with a null tag; nothing here sets its result.
   */
  protected final TaskBroker initialBroker = new TaskBroker(null);
  protected final int pageCount;
  
  protected Paginator(Paginator$Starter starter) {
    if (starter.renderingController == null) throw new NullPointerException("rendering controller");
    if (starter.publication == null) throw new NullPointerException("publication");
    if (starter.chapters == null) throw new NullPointerException("chapters");
    if (starter.parameter == null) throw new NullPointerException("parameter");
    if (starter.cache == null) throw new NullPointerException("cache");
    if (starter.dropShadowSet == null) throw new NullPointerException("dropShadowSet");
    // Direction, resultBroker, loadingImageBuilder, threadCount and pageCount are taken without
    // any check, so they may be null or zero.
    resultBroker   = starter.resultBroker;
    renderingController = starter.renderingController;
    publication    = starter.publication;
    chapters       = starter.chapters;
    direction      = starter.direction;
    parameter      = starter.parameter;
    pageCount      = starter.pageCount;
    cache          = starter.cache;
    threadCount    = starter.threadCount;
    loadingImageBuilder = starter.loadingImageBuilder;
    dropShadowSet  = starter.dropShadowSet;
  }
  
  protected abstract void paginate();
}
