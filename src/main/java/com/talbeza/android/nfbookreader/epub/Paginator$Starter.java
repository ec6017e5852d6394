package com.talbeza.android.nfbookreader.epub;

import android.os.Handler;
import android.os.Looper;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.PageProgressionDirection;

import java.util.List;

public final class Paginator$Starter {
  public RenderingController renderingController;
  public EPUBPublication publication;
  public List chapters;
  public PageProgressionDirection direction;
  public PaginationParameter parameter;
  public Cache cache;
  public LoadingImage.Builder loadingImageBuilder;
  public DropShadowSet dropShadowSet;
  public TaskBroker resultBroker;
  public String title;
  public int threadCount;
  public int pageCount;
  
  /**
   * parameter must be set. A non-null pageViewType is laid out by the standard paginator too, as
   * ChapterLayout and PaginationParameter apply the page view type. Constructor
   * checks throw here on the caller's thread, before anything is posted. The initial broker
   * returns at once, while pagination runs later on the render looper.
   */
  public TaskBroker start() {
    // Factory method.
    final Paginator paginator;
    if (parameter.pageViewType != null) {
      paginator = new StandardPaginator(this);
    } else {
      paginator = new StandardPaginator(this);
    }
    Looper looper = RenderingController.getRenderLooper();
    new Handler(looper).post(new Runnable() {
      @Override
      public void run() {
        paginator.paginate();
      }
    });
    TaskBroker broker = paginator.initialBroker;
    return broker;
  }
}
