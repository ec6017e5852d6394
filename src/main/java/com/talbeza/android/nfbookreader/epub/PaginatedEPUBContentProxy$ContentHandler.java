/*
 * Runs sheet requests from the proxy on the content looper, so the wrapped content's getSheet and
 * addPendingBroker are called on that thread. Each message carries a TaskBroker: GET_SHEET answers
 * it at once from its Integer page number tag, while GET_SHEET_BY_ID hands it to addPendingBroker,
 * which may answer it only later.
 */
package com.talbeza.android.nfbookreader.epub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbeza.android.nfbookreader.TaskBroker;

final class PaginatedEPUBContentProxy$ContentHandler extends Handler {
  static final int GET_SHEET = 1, GET_SHEET_BY_ID = 2;
  final PaginatedEPUBContentProxy proxy;
  
  public PaginatedEPUBContentProxy$ContentHandler(PaginatedEPUBContentProxy content, Looper looper) {
    super(looper);
    this.proxy = content;
  }
  
  public void sendRequest(int what, Object obj) {
    Message message = obtainMessage(what, obj);
    message.sendToTarget();
  }
  
  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
    case GET_SHEET: {
      TaskBroker broker = (TaskBroker)message.obj;
      Integer pageNo = (Integer)broker.getTag();
      // The tag must be an Integer page number.
      broker.setResult(proxy.content.getSheet(pageNo.intValue()));
      break;
    }
    case GET_SHEET_BY_ID: {
      TaskBroker broker = (TaskBroker)message.obj;
      proxy.content.addPendingBroker(broker);
      break;
    }
    }
  }
}
