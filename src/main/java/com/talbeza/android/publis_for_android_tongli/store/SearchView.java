/*
 * Builds the search screen in its constructor and starts a HandlerThread whose
 * SearchView$SearchSubHandler runs the searches. Typing issues an incremental request, and tapping
 * a row of the search-by list requests a title, author or tag list; results come back through
 * doSearchListener to SearchView$SearchMainHandler, and access$2100 and showResultList put result
 * lists on screen. Tapping a result pushes a child view, and popChildView returns from results to
 * the initial view. onDetachedFromWindow cancels work and ends the thread, so an instance cannot
 * search again after detaching.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$TagGroupInfo;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品の検索画面。入力中の文字列によるインクリメンタル検索と、作品名一覧・作家名一覧・
 * 検索用タグ(SEARCH_LIST_ITEMS タググループ)ごとの一覧を表示する。検索は SearchSubHandler の
 * スレッドで行い、結果は SearchMainHandler で画面に反映する
 */
class SearchView extends StoreScreenBaseView {

    /**
     * Factory for CONTENTS_SEARCH_VIEW: it wires the managers, sets the container, then calls
     * loadTags, which needs the adapter made in the constructor.
     */
    static final StoreViewBuilder$ViewBuilder viewBuilder = new StoreViewBuilder$ViewBuilder() {
        @Override
        public StoreConfig$StoreScreenType getViewType() {
            return StoreConfig$StoreScreenType.CONTENTS_SEARCH_VIEW;
        }

        @Override
        public StoreScreenBaseView createView(StoreViewBuilder$BuildViewInfo info) {
            SearchView view = new SearchView(info.getContext());
            view.setManager(info.getDownloadManager(), info.getFileManager(), info.getDatabaseManager(),
                    info.getPurchaseContentsManager(), info.getDownloadServiceManager(), info.getTaskManager(),
                    info.getNetworkConnection(), info.getAccountManager(), info.getSyncManager());
            view.customContainer = info.getScreenView();
            view.loadTags();
            return view;
        }
    };

    /** 検索中表示の状態 */
    static class IndicatorState {
        /**
         * Mirrors the indicator view's visibility; setIndicatorVisible changes both together.
         */
        boolean isVisible = false;
    }

    final LayoutInflater inflater;
    /**
     * Set only in onDetachedFromWindow; volatile makes the writes visible to other threads, such
     * as the search thread, without locking.
     */
    volatile boolean isFinished = false;
    volatile boolean destroyed = false;
    /**
     * True from access$2100 until showInitialView; popChildView and isInteractive depend on it.
     */
    boolean isResultShown = false;
    final IndicatorState indicatorState = new IndicatorState();

    final View initialView;
    final ViewGroup resultContainer;
    final ViewGroup resultLayout;
    final ListView resultListView;
    final ListView titleListView;
    final ListView authorListView;
    final ListView tagListView;
    final TextView titleSectionView;
    final TextView authorSectionView;
    final View indicatorView;
    /**
     * The list now inside resultLayout; null while the initial view shows.
     */
    ListView currentListView;
    View backView;
    View frontView;
    ViewGroup parentLayout;
    /**
     * tagSearchItem is cleared by incremental, title and author searches, while currentTagItem
     * keeps the last tag picked.
     */
    SearchView$TagSearchItem currentTagItem;
    SearchView$TagSearchItem tagSearchItem;

    private final ListView searchByListView;
    private final SearchView$SearchByListAdapter searchByAdapter;
    /**
     * Started in the constructor and quit on detach; because a Thread cannot be started twice, a
     * detached SearchView cannot search again.
     */
    private final HandlerThread searchThread = new HandlerThread("SearchView");
    private final SearchView$SearchSubHandler subHandler;
    private final SearchView$SearchMainHandler mainHandler = new SearchView$SearchMainHandler(this, (byte) 0);

    /**
     * A null list from onSearchResult becomes an empty one, so the main side always receives a
     * list.
     */
    private final SearchView$DoSearchListener doSearchListener = new SearchView$DoSearchListener() {
        @Override
        public void onIncrementalSearchResult(ArrayList results) {
            mainHandler.postResult(3, new SearchView$SearchResultInfo(SearchView$SearchType.INCREMENTAL, results));
        }

        @Override
        public void onSearchResult(SearchView$SearchType type, ArrayList results) {
            mainHandler.postResult(4, new SearchView$SearchResultInfo(type, results == null ? new ArrayList() : results));
        }
    };

    SearchView(Context context) {
        super(context);
        // The layout is inflated without a parent and added as the only child; the four result
        // lists and two headings are created in code, not taken from the layout.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.store_search_view, null);
        addView(root);
        initialView = root.findViewById(R.id.search_initial_view);
        resultContainer = (ViewGroup) root.findViewById(R.id.search_result_container);
        indicatorView = root.findViewById(R.id.search_indicator);
        searchByListView = (ListView) root.findViewById(R.id.search_by_list);
        resultLayout = new LinearLayout(context);
        ((LinearLayout) resultLayout).setOrientation(LinearLayout.VERTICAL);
        resultListView = new ListView(context);
        titleListView = new ListView(context);
        authorListView = new ListView(context);
        tagListView = new ListView(context);
        titleSectionView = new TextView(context);
        authorSectionView = new TextView(context);

        // Title and author take positions 0 and 1; searchByClickListener treats every higher
        // position as a tag added by loadTags.
        searchByAdapter = new SearchView$SearchByListAdapter(this, new int[] {R.string.search_by_title, R.string.search_by_author});
        searchByListView.setAdapter(searchByAdapter);
        searchByListView.setOnItemClickListener(searchByClickListener);
        // One listener serves all four result lists and opens whatever row was tapped.
        AdapterView.OnItemClickListener resultClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openResult((SearchView$IndexContentsItem) parent.getItemAtPosition(position));
            }
        };
        resultListView.setOnItemClickListener(resultClick);
        titleListView.setOnItemClickListener(resultClick);
        authorListView.setOnItemClickListener(resultClick);
        tagListView.setOnItemClickListener(resultClick);

        // The thread is started before its looper is taken, since getLooper needs a running
        // thread; the text watcher is attached afterwards, so no keystroke can reach a null
        // subHandler.
        searchThread.start();
        subHandler = new SearchView$SearchSubHandler(this, searchThread.getLooper());
        ((EditText) root.findViewById(R.id.search_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty, which returns to the
                // initial view.
                search(s.toString().trim());
            }
        });
    }

    // 検索用タグを一覧に加える
    final void loadTags() {
        // Runs over the shared contents list; only items passing StoreUtils.isSearchTarget add
        // their SEARCH_LIST_ITEMS group names, each through insertSorted, and the list is redrawn
        // once afterwards.
        MGContentsManager.runContentsListRead(new MGContentsManager$ContentsListOperationRunner() {
            @Override
            public int run(List contents) {
                for (MGOnlineContentsListItem item : (List<MGOnlineContentsListItem>) contents) {
                    MGOnlineContentsListItem$TagGroupInfo[] infos = item.getTagGroupInfos(SLIM_CONFIG.TagGroupType.SEARCH_LIST_ITEMS);
                    for (int i = 0; StoreUtils.isSearchTarget(item) && infos != null && i < infos.length; i++) {
                        searchByAdapter.insertSorted(new SearchView$TagSearchItem(infos[i].name));
                    }
                }
                return 0;
            }
        });
        searchByAdapter.notifyDataSetChanged();
    }

    // 入力文字列でインクリメンタル検索する。空なら最初の画面に戻す
    private void search(String query) {
        SearchView$SearchMainHandler.access$000(mainHandler);
        // Empty input cancels any pending search instead of queuing one, then restores the initial
        // screen.
        if (query.length() == 0) {
            SearchView$SearchSubHandler.cancelSearch(subHandler);
            showInitialView();
            return;
        }
        // Incremental results belong to no tag, so any tag choice is dropped, and the request
        // carries no comparator.
        tagSearchItem = null;
        setIndicatorVisible(true);
        SearchView$SearchSubHandler.requestSearch(subHandler, 1,
                new SearchView$DoSearchRequestInfo(query, SearchView$SearchType.INCREMENTAL, null, doSearchListener));
    }

    private final AdapterView.OnItemClickListener searchByClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SearchView$SearchType type;
            // Rows 0 and 1 are the fixed title and author entries; any other row builds a tag item
            // from searchByAdapter.getOrg(position).
            if (position == 0) {
                type = SearchView$SearchType.TITLE;
                tagSearchItem = null;
            } else if (position == 1) {
                type = SearchView$SearchType.AUTHOR;
                tagSearchItem = null;
            } else {
                // タグはグループコード "01" ならタグの並び順、それ以外は作品名順
                tagSearchItem = new SearchView$TagSearchItem(searchByAdapter.getOrg(position));
                currentTagItem = tagSearchItem;
                type = "01".equals(tagSearchItem.getGroupCode()) ? SearchView$SearchType.SEARCH_LIST_ITEMS_BY_SORTCODE
                        : SearchView$SearchType.SEARCH_LIST_ITEMS_BY_TITLE;
            }
            setIndicatorVisible(true);
            // List searches send no query text; the sort-code search uses
            // SearchView$IndexContentsItem.tagOrderComparator, and every other type takes
            // StoreUtils.getIndexComparator(type).
            SearchView$SearchSubHandler.requestSearch(subHandler, 2, new SearchView$DoSearchRequestInfo(null, type,
                    type == SearchView$SearchType.SEARCH_LIST_ITEMS_BY_SORTCODE ? SearchView$IndexContentsItem.tagOrderComparator
                            : StoreUtils.getIndexComparator(type), doSearchListener));
        }
    };

    private void setIndicatorVisible(boolean visible) {
        indicatorState.isVisible = visible;
        indicatorView.setVisibility(visible ? VISIBLE : GONE);
    }

    // 結果の行を開く。作家は作家別一覧、それ以外は作品の詳細画面
    private void openResult(SearchView$IndexContentsItem item) {
        // Header rows and rows without a contents item do nothing.
        if (item == null || item.isHeader || item.contentsItem == null) {
            return;
        }
        // The child screen gets the same managers this view holds.
        StoreViewBuilder$BuildViewInfo info = new StoreViewBuilder$BuildViewInfo(context, downloadManager, fileManager,
                databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection,
                accountManager, syncManager);
        StoreConfig$StoreScreenType type;
        // Author rows open the author list screen with a matched search on the row's matchedText;
        // other rows open the detail screen keyed by contents id through setSecondString.
        if (item.searchType == SearchView$SearchType.AUTHOR) {
            info.setListType(SeriesAuthorListView.ListType.AUTHOR_LIST);
            info.setSearchWay(SeriesAuthorListView.SearchWay.MATCHED_SEARCH);
            info.setKeyword(item.matchedText);
            type = StoreConfig$StoreScreenType.SERIES_AUTHOR_CONTENTS_LIST_VIEW;
        } else {
            info.setSecondString(item.contentsItem.contentsId);
            type = StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW;
        }
        StoreScreenBaseView view = StoreViewBuilder.getInstance().createView(type, info);
        // If pushChildView refuses the view, its visibility is left untouched.
        if (pushChildView(view)) {
            view.setVisibility(VISIBLE);
        }
    }

    // 結果表示を取り外す
    final void resetResultViews() {
        // Detaching from the old parent lets access$2100 add resultLayout again; Android's addView
        // throws IllegalStateException for a child that already has a parent.
        resultLayout.removeAllViews();
        if (resultLayout.getParent() != null) {
            ((ViewGroup) resultLayout.getParent()).removeView(resultLayout);
        }
    }

    final void showResultList(ArrayList results, ListView listView) {
        // A new adapter is made for each result set rather than refilling the old one.
        listView.setAdapter(new SearchView$SearchCategoryListAdapter(this, results));
    }

    /**
     * Reverses access$2100: removes the results, shows the initial view, clears the list reference
     * and the flag, and hides the indicator.
     */
    private void showInitialView() {
        resetResultViews();
        initialView.setVisibility(VISIBLE);
        currentListView = null;
        isResultShown = false;
        setIndicatorVisible(false);
    }

    // 一覧による検索結果を見出しとともに表示する
    static void access$2100(SearchView view, String heading, ArrayList results, ListView listView, View sectionView,
            boolean isStartListBasedSearch) {
        // Clearing first detaches the heading and list from any earlier result, so adding them
        // again does not throw.
        view.resetResultViews();
        ((TextView) sectionView).setText(heading);
        view.resultLayout.addView(sectionView);
        // An empty result still shows the heading and the list, which then holds a no-match
        // message instead of rows.
        if (results.isEmpty()) {
            StoreUtils.showMessageInList(view.context, listView, view.context.getString(R.string.no_contents_match));
        } else {
            view.showResultList(results, listView);
        }
        view.resultLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // When isStartListBasedSearch is false, backView keeps its previous value.
        if (isStartListBasedSearch) {
            view.backView = view.initialView;
        }
        view.initialView.setVisibility(GONE);
        view.currentListView = listView;
        view.parentLayout = view.resultContainer;
        view.parentLayout.addView(view.resultLayout);
        view.frontView = view.resultLayout;
        view.isResultShown = true;
        view.setIndicatorVisible(false);
    }

    // 検索の種別ごとの並べ替えキー。作家は "/" 区切りで複数持つ
    static String getSortKey(SearchView$SearchType type, MGOnlineContentsListItem item) {
        // For AUTHOR, an item with no seriesName falls back to its publisher; every other type
        // uses the subtitle before the title.
        if (type == SearchView$SearchType.AUTHOR) {
            // 作家の読み (一覧の author2) は seriesName に入る
            return item.getSeriesName() != null ? item.getSeriesName() : item.getPublisher();
        }
        return item.getSubtitle() != null ? item.getSubtitle() : item.getTitle();
    }

    // 検索の種別ごとの表示文字列
    static String getMatchedText(SearchView$SearchType type, MGOnlineContentsListItem item) {
        // AUTHOR shows the publisher field; every other type shows the title.
        return type == SearchView$SearchType.AUTHOR ? item.getPublisher() : item.getTitle();
    }

    // 結果表示中なら最初の画面に戻す
    @Override
    public boolean popChildView() {
        // Child screens are popped first through the base class; only with none left does a shown
        // result fall back to the initial view, consuming the back step.
        if (childViews.isEmpty() && isResultShown) {
            showInitialView();
            return true;
        }
        return super.popChildView();
    }

    @Override
    public boolean isInteractive() {
        // A shown result counts as interactive even when the base class says otherwise.
        return isResultShown || super.isInteractive();
    }

    @Override
    public void onShow() {
        // Show, hide and cancel go to the top child view only.
        showTopChild();
    }

    @Override
    public void onHide() {
        hideTopChild();
    }

    @Override
    public void onCancel() {
        cancelTopChild();
    }

    @Override
    public void onDetachedFromWindow() {
        // Order: mark the view finished, cancel queued searches, quit the looper, then let the
        // base class detach.
        isFinished = true;
        destroyed = true;
        SearchView$SearchSubHandler.cancelSearch(subHandler);
        searchThread.quit();
        super.onDetachedFromWindow();
    }
}
