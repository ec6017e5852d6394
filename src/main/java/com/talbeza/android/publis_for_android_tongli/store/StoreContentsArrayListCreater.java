/*
 * Builds the display rows for a store contents list and hands them to a
 * ContentsListCreatedListener. Items are chosen inside an MGContentsManager read callback, either
 * by the tag-group creators in StoreConfig or by filtering displayable items by type. They are
 * then sorted by the optional comparator and turned into ContentIdWithIndex rows. A cancel() made
 * while createList runs suppresses only the listener call, since the list is still built, and the
 * next createList clears the flag again.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.util.Pair;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;
import com.talbeza.android.publis_for_android_tongli.util.SearchUtils;
import com.talbeza.android.publis_for_android_tongli.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * コンテンツ一覧から表示用の一覧(StoreListViewAdapter.ContentIdWithIndex のリスト)を作成し、
 * ContentsListCreatedListener に通知する
 */
class StoreContentsArrayListCreater {
    /**
     * Volatile so that a cancel() from another thread is seen by the check made before notifying.
     */
    private volatile boolean cancelled = false;

    /**
     * 一覧は MGContentsManager の共有コンテンツ一覧から作成するため、引数は保持しない
     */
    StoreContentsArrayListCreater(MGPurchaseContentsManager purchaseContentsManager, Context context) {
    }

    final void requestList(StoreContentsArrayListCreater$ListCreateType type, String query, SLIM_CONFIG.TagGroupType tagGroupType,
            String filterValue, Comparator comparator, StoreActivity.ContentsListCreatedListener listener) {
        // キーワード検索はパス、タイトル、キーワード、セクションのすべてを対象とする
        createList(type, 15, query, tagGroupType, filterValue, comparator, listener, null);
    }

    /**
     * searchKind は SearchUtils.matches の検索種別フラグ(SEARCH のみ)、headerText は見出し
     * (TITLE / AUTHOR では頭文字)
     */
    final void createList(final StoreContentsArrayListCreater$ListCreateType type, final int searchKind, final String keyword,
            final SLIM_CONFIG.TagGroupType tagGroupType, final String tagName, final Comparator comparator,
            final StoreActivity.ContentsListCreatedListener listener, final String headerText) {
        // Cleared on each call, so a cancel() made before this request does not suppress it.
        cancelled = false;
        final ArrayList items = new ArrayList();
        MGContentsManager.runContentsListRead(new MGContentsManager$ContentsListOperationRunner() {
            @Override
            public int run(List contents) {
                if (type == StoreContentsArrayListCreater$ListCreateType.TAGGROUP) {
                    StoreConfig$ListCreateItem listItem = null;
                    // Finds the ListCreateItem paired with the requested tag group; if no pair
                    // matches, listItem stays null and only creators reporting a null item run.
                    for (Pair pair : (ArrayList<Pair>) StoreConfig.tagGroupListCreateItems) {
                        if (pair.first == tagGroupType) {
                            listItem = (StoreConfig$ListCreateItem) pair.second;
                            break;
                        }
                    }
                    for (StoreContentsArrayListCreater$ContentsArrayListCreateInterface creator
                            : (ArrayList<StoreContentsArrayListCreater$ContentsArrayListCreateInterface>) StoreConfig.listCreators) {
                        // Every matching creator appends to the same list, and nothing is added
                        // when tagName is null.
                        if (creator.getListCreateItem() == listItem && tagName != null) {
                            creator.createContentsArrayList(tagName, contents, items);
                        }
                    }
                } else if (type != StoreContentsArrayListCreater$ListCreateType.NONE) {
                    for (MGOnlineContentsListItem item : (List<MGOnlineContentsListItem>) contents) {
                        if (!StoreUtils.isDisplayable(item)) {
                            continue;
                        }
                        // SEARCH keeps items that match a non-null keyword, SUB_CONTENTS keeps
                        // items whose parent ID equals tagName, and TITLE and AUTHOR keep every
                        // displayable item.
                        if (type == StoreContentsArrayListCreater$ListCreateType.SEARCH
                                ? keyword != null && SearchUtils.matches(searchKind, keyword, item)
                                : type != StoreContentsArrayListCreater$ListCreateType.SUB_CONTENTS
                                || item.hasParentId() && item.getParentId().equals(tagName)) {
                            items.add(item);
                        }
                    }
                }
                return 0;
            }
        });
        // Without a comparator the rows keep the order in which they were collected.
        if (comparator != null) {
            Collections.sort(items, comparator);
        }
        ArrayList result = new ArrayList();
        for (MGOnlineContentsListItem item : (ArrayList<MGOnlineContentsListItem>) items) {
            // The key becomes the row's sort key: the publisher for AUTHOR, the title otherwise.
            String key = type == StoreContentsArrayListCreater$ListCreateType.AUTHOR ? item.getPublisher() : item.getTitle();
            String header = headerText;
            if (type == StoreContentsArrayListCreater$ListCreateType.TITLE || type == StoreContentsArrayListCreater$ListCreateType.AUTHOR) {
                // TITLE and AUTHOR replace the header with the index character of the key's first
                // character, so a key "Abc" is headed by the character derived from "A"; a null or
                // empty key falls under "#".
                header = key == null || key.length() == 0 ? "#" : StringUtils.getIndexCharacter(key.substring(0, 1));
            }
            result.add(new StoreListViewAdapter.ContentIdWithIndex(item.contentsId, key, header));
        }
        if (!cancelled && listener != null) {
            listener.onContentsListCreated(type, result);
        }
    }

    final void cancel() {
        cancelled = true;
    }

    final void destroy() {
        cancel();
    }
}
