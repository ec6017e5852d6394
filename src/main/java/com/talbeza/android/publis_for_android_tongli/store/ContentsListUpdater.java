/*
 * Applies a freshly built content list to the owning CoverGalleryView. It is posted to the view's
 * Handler by ContentsListListener and reaches the view through that listener's owner field. It
 * hides the gallery when there is nothing to show, and returns early when the adapter already
 * holds the same IDs. Otherwise it creates or resets the adapter, replaces its ID list, and shows
 * the gallery with a fade-in at the alignment-derived position.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.util.Log;
import android.view.View;

import com.talbeza.android.publis_for_android_tongli.store.StoreContentsArrayListCreater$ListCreateType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 作成されたコンテンツ一覧をUIThread上でadapterに反映する
 */
class ContentsListUpdater implements Runnable {
  ContentsListUpdater(CoverGalleryView.ContentsListListener owner, List contents) {
    this.owner = owner;
    this.contents = contents;
  }

  final List contents;

  private final CoverGalleryView.ContentsListListener owner;

  @Override
  public void run() {
    // Once the view has left its window, the list is dropped rather than applied to it.
    if (owner.owner.detached) {
      return;
    }
    boolean listEqual = false;

    // With list type NONE the displayed IDs come from the view's own contentsList, so an empty
    // created list still shows something when contentsList has entries.
    boolean usesPrevList = (owner.owner.listCreateType == StoreContentsArrayListCreater$ListCreateType.NONE) &&
                           (owner.owner.contentsList != null) && (! owner.owner.contentsList.isEmpty());
    if (contents.isEmpty() && ! usesPrevList) {
      owner.owner.setVisibility(View.GONE);

      return;
    }

    // 以前のリスト内容と今回のリストをチェックして、表示の変化の必要がなければ
    // 中断する
    if (owner.owner.adapter != null) {
      ArrayList currentList = owner.owner.adapter.getContentIds();
      if (! currentList.isEmpty()) {
        Log.i("PUBLIS", "####### CoverGalleryView::checkContentsListUpdated list size=" + contents.size() + ", currentList size=" + currentList.size());

        // サイズが一致していない場合は、必ずリフレッシュ
        if (contents.size() != currentList.size()) {
          listEqual = false;
        } else {
          listEqual = true;

          // Equal size plus every non-null new ID found in the current list counts as unchanged.
          // Order is not compared, so new [a,b] against current [b,a] returns without a refresh.
          for (Iterator itr = contents.iterator(); itr.hasNext(); ) {
            String contentsId = ((StoreListViewAdapter.ContentIdWithIndex) itr.next()).getContentsId();
            if (contentsId == null) {
              continue;
            }
            if (! currentList.contains(contentsId)) {
              listEqual = false;
              break;
            }
          }
        }

        if (listEqual) { // リストに変更なしの場合
          return;
        }
      }

    }

    // 初期化が必要な場合アダプタを生成
    if (owner.owner.adapter == null) {
      owner.owner.adapter =
         new CoverGalleryView.CoverGalleryAdapter(owner.owner, owner.owner.fileManager);
    } else {
      // ロードキャッシュは旧内容のためリセット
      owner.owner.adapter.coverImageCache.clear();
      owner.owner.adapter.maxLoadedPosition = 0;
      owner.owner.adapter.coverLoader.stop();

      // adapterは単純にリサイクル
      owner.owner.adapter.coverLoader.start();
      owner.owner.adapter.notifyDataSetChangedSuper();
    }

    // 表示するIDのリストをadapterにセットする
    ArrayList coverIds = new ArrayList();
    if (owner.owner.listCreateType == StoreContentsArrayListCreater$ListCreateType.NONE) {
      coverIds.addAll(owner.owner.contentsList);
    } else {
      for (Iterator itr = contents.iterator(); itr.hasNext(); ) {
        String contentId = ((StoreListViewAdapter.ContentIdWithIndex) itr.next()).getContentsId();
        if (contentId != null) {
          coverIds.add(contentId);
        }
      }
    }
    // getCount and getItem read contentIds under the adapter's lock, so the clear and refill
    // happen under that same lock and no reader sees a half-filled list.
    synchronized(owner.owner.adapter) {
      owner.owner.adapter.contentIds.clear();
      owner.owner.adapter.contentIds.addAll(coverIds);
    }
    owner.owner.setAdapter(owner.owner.adapter);
    // This runs after setAdapter so that getInitialPosition counts the new items.
    owner.owner.setSelection(owner.owner.getInitialPosition());
    owner.owner.setVisibility(View.VISIBLE);
    owner.owner.fadeInView();

  }

}
