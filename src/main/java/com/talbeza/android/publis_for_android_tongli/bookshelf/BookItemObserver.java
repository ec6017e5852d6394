/*
 * Keeps one shelf cover view and its read button in step with the purchase and download state of
 * the content it is bound to. The constructor registers it as a java.util.Observer with both
 * managers. bind stores the content id, cover, type and index and renders them at once. update
 * passes only status changes or finished downloads for the bound content, and posts the redraw
 * through a Handler. pause and resume gate update, and dispose pauses, drops the bitmap and
 * unregisters from both managers.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

/**
 * BookItemView オブジェクト用のコンテンツ更新通知オブザーバクラス
 */
class BookItemObserver implements Observer {

  /**
   * 本の表紙を表示するView
   */
  final View coverView;
  /**
   * 本のカバーを表示するBitmapオブジェクト。
   */
  volatile Bitmap cover;
  /**
   * 読むボタン
   */
  private final Button readButton;
  /**
   * 本棚に配置された当該コンテンツのコンテンツID
   */
  volatile String contentsId;
  /**
   * 本の時と雑誌の時で行う表示方法の違いを制御する表紙の種類
   */
  volatile BookshelfCoverViewRenderer$ViewType viewType;
  /**
   * 本棚上における表紙の位置(場所)
   */
  volatile int viewIndex;
  /**
   * 購入コンテンツの管理
   */
  final MGPurchaseContentsManager purchaseManager;
  private final MGDownloadServiceManager downloadManager;
  /**
   * Created in the constructor, so posted redraws run on the Looper of the thread that built this
   * observer.
   */
  private final Handler handler = new Handler();
  /**
   * Read at the start of update; while true, notifications are ignored.
   */
  private volatile boolean paused = false;

  BookItemObserver(View bookConverV, Button read, MGPurchaseContentsManager purchase, MGDownloadServiceManager service) {
    this.readButton = read;
    this.coverView = bookConverV;
    this.purchaseManager = purchase;
    this.downloadManager = service;
    // Registration happens at construction, so dispose must be called to stop notifications and
    // release this object from the managers.
    purchaseManager.addObserver(this);
    downloadManager.addObserver(this);
  }

  /**
   * コンテンツの状態に応じて読むボタンの表示を行う。
   * @param item 当該コンテンツの情報を含むインスタンス。
   */
  private void updateReadButton2(final MGOnlineContentsListItem item) {
    // With no list item, the button keeps whatever label it already had.
    if (item == null) {
      Log.e("PUBLIS", "BookItemObserver:updateReadButton() item == null");
      return;
    }
    if (readButton != null) {
      // Items matching status mask 192 show the read label; others show the download label, both
      // at text size 14.
      boolean isReadMode = item.matchesStatusMask(192);
      if (isReadMode) {
        readButton.setTextSize(14);
        readButton.setText(R.string.bookshelf_read);
      } else {
        readButton.setTextSize(14);
        readButton.setText(R.string.bookshelf_purchase_download_dialog_download);
      }
    }
  }

  /**
   * 通知が当該コンテンツに関係するものか判定する。
   *
   * @param noInfo 通知情報
   * @return 当該コンテンツのステータス変更通知、またはダウンロード完了通知の場合 true
   */
  private boolean isRelevant(final ObserverNotificationInfo noInfo) {
    boolean res = false;
    // Only content status and download notifications can concern this cover; all other types are
    // dropped here.
    if (noInfo.type != ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER
        && noInfo.type != ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
      // メッセージ処理不要なタイプの通知だったので、無視する
      return res;
    }
    switch (noInfo.type) {
      case CONTENTS_STATUS_CHANGED_OBSERVER:
        // equals is called on the notification's id, so a null contentsId simply gives false.
        if (noInfo.contentsStatusInfo.contentsId.equals(contentsId)) {
          res = true;
        }
        break;
      case DOWNLOADING_OBSERVER:
        final ObserverNotificationInfo$DownloadingInfo dlInfo = noInfo.downloadingInfo;
        if (dlInfo.contentsId.equals(contentsId)) {
          // Among download notifications for this content, only the file-finished one triggers a
          // redraw.
          if (dlInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {
            res = true;
          }
        }
        break;
      default:
        break;
    }
    return res;
  }

  public final void pause() {
    paused = true;
  }

  /**
   * 表紙の表示を行い、読むボタンの表示を更新する。
   *
   * @param conId
   *            書籍のコンテンツIDもしくは書籍ID
   * @param cov
   *            表紙のビットマップ
   * @param type
   *            表紙種別
   * @param index
   *            位置
   */
  public final void bind(final String conId, final Bitmap cov,
            final BookshelfCoverViewRenderer$ViewType type,
            final int index) {
    this.contentsId = conId;
    this.viewType = type;
    this.viewIndex = index;
    this.cover = cov;
    // A null id is stored as an empty string for the lookup and later comparisons, but renderCover
    // still receives the original conId.
    if (contentsId == null) {
      contentsId = "";
    }
    BookshelfCoverViewRenderer rendererV = ShelfConfig.coverViewRenderer;
    rendererV.renderCover(coverView, cover, conId, viewType, viewIndex);
    // The button state is read from the shared online contents list for this id.
    final MGOnlineContentsListItem listItem = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
    updateReadButton2(listItem);
  }

  public final void resume() {
    paused = false;
  }

  public final void dispose() {
    paused = true;

    // The bitmap reference is dropped and both registrations are removed, so no later notification
    // reaches this object.
    cover = null;
    purchaseManager.deleteObserver(this);
    downloadManager.deleteObserver(this);
  }

  /**
   * 通知を受け取り、当該コンテンツに関係する場合は表示を更新する。
   */
  @Override
  public void update(Observable obj, Object param) {
    if (paused) {
      return;
    }
    // A never-bound observer has no content to match, so notifications are skipped.
    if (contentsId == null) {
      return;
    }
    final ObserverNotificationInfo noInfo = (ObserverNotificationInfo) param;
    if (isRelevant(noInfo)) {
      // The redraw is posted rather than run here, so view changes happen on the handler's thread.
      handler.post(new Runnable() {
        @Override
        public void run() {
          // Checked again when the post runs because bind may have changed contentsId in between;
          // the redraw uses the current fields.
          if (isRelevant(noInfo)) {
            BookshelfCoverViewRenderer rendererV = ShelfConfig.coverViewRenderer;
            rendererV.renderCover(coverView, cover, contentsId,
                    viewType, viewIndex);
            final MGOnlineContentsListItem listItem = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
            updateReadButton2(listItem);
          }
        }
      });
    }
  }

}
