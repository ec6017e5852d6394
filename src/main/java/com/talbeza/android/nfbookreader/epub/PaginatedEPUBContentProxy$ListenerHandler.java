/*
 * Serves as the wrapped content's change listener and relays its callbacks to the proxy's own
 * listener on the entry looper. Before posting a sheet-added or content-changed message it copies
 * the content's page numbering into the proxy's mirroring manager on the calling thread, so the
 * mirror is already current when the entry thread handles the message. Sheet updates are posted
 * without a copy.
 */
package com.talbeza.android.nfbookreader.epub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent.ChangeListener;
import com.talbeza.android.nfbookreader.rendering.Sheet;

final class PaginatedEPUBContentProxy$ListenerHandler extends Handler implements PaginatedContent.ChangeListener {
  final PaginatedEPUBContentProxy proxy;
  
  public PaginatedEPUBContentProxy$ListenerHandler(PaginatedEPUBContentProxy content, Looper looper) {
    super(looper);
    this.proxy = content;
  }
  
  @Override
  public void onSheetAdded(PaginatedContent content, Sheet sheet) {
    proxy.pageNoManager.copyFrom(proxy.content.getPageNoManager());
    Message message = obtainMessage(ON_SHEET_ADDED, sheet);
    message.sendToTarget();
  }
  
  @Override
  public void onContentChanged(PaginatedContent content) {
    proxy.pageNoManager.copyFrom(proxy.content.getPageNoManager());
    sendEmptyMessage(ON_CONTENT_CHANGED);
  }
  
  @Override
  public void onSheetUpdated(PaginatedContent content, Sheet sheet) {
    Message message = obtainMessage(ON_SHEET_UPDATED, sheet);
    message.sendToTarget();
  }
  
  private static final int ON_SHEET_ADDED = 1, ON_CONTENT_CHANGED = 2, ON_SHEET_UPDATED = 3;

  @Override
  public void handleMessage(Message message) {
    PaginatedContent.ChangeListener listener = proxy.getChangeListener();
    // Messages are dropped when the proxy has no listener at delivery time, whatever was set when
    // they were posted.
    if (listener == null) return;
    // The proxy, not the wrapped content, is reported as the source.
    PaginatedContent proxy = this.proxy;
    switch (message.what) {
    case ON_SHEET_ADDED  : listener.onSheetAdded  (proxy, (Sheet)message.obj); break;
    case ON_SHEET_UPDATED: listener.onSheetUpdated(proxy, (Sheet)message.obj); break;
    case ON_CONTENT_CHANGED: listener.onContentChanged(proxy); break;
    }
  }
}
