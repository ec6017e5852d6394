/*
 * Store screen that lists online contents, with title and author variants. createListView wires
 * the managers through setManager, then stores the criteria through configure, which requests a
 * list at once. The creator answers through StoreContentsListView$6, which posts the binding work
 * to the UI thread. Purchase-manager notifications and StoreCommon updates then refresh or rebuild
 * the list. Selecting a row pushes a child screen and pauses the adapter once it is pushed;
 * detaching cancels creation, drops the observers and releases the child image views.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$ContentsType;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;
import com.talbeza.android.publis_for_android_tongli.news.NewsPvListView$NewsPvListType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.widget.BackGroundDecoratedFrameLayout;
import com.talbeza.android.util.ImageViewUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Observer;

/**
 * contentsListの一覧表示画面
 */
public class StoreContentsListView extends StoreScreenBaseUseDownloadView {

	/**
	 * One builder per screen type, each producing this class; only the with-title variant keeps
	 * list mode enabled.
	 */
	static final StoreViewBuilder$ViewBuilder builderContentsList = new StoreContentsListView$1();
	static final StoreViewBuilder$ViewBuilder builderContentsListWithTitle = new StoreContentsListView$2();
	static final StoreViewBuilder$ViewBuilder builderTitleList = new StoreContentsListView$3();
	static final StoreViewBuilder$ViewBuilder builderAuthorList = new StoreContentsListView$4();

	StoreListViewAdapter adapter;
	ContentsDetailView contentsDetailView;
	SeriesAuthorListView seriesAuthorListView;
	StoreContentsArrayListCreater$ListCreateType listCreateType;
	private String query;
	private SLIM_CONFIG.TagGroupType tagGroupType;
	private String filterValue;
	private Comparator<MGOnlineContentsListItem> sortComparator;
	/**
	 * The last list handed to the screen. It is null until the first binding and is read by
	 * needsService and hasDownloadsPending.
	 */
	List<MGOnlineContentsListItem> contentsList;
	/**
	 * Created in setManager and set to null on detach. getTopChild dereferences it, so setManager
	 * must run before configure.
	 */
	StoreContentsArrayListCreater listCreater;

	/**
	 * Cleared by disableListMode. When false, configure sets no title message, and getTopChild and
	 * the contents observer leave the progress bar alone.
	 */
	boolean listEnabled = true;
	final Handler uiHandler = new Handler();
	/**
	 * Notified after every list binding, so observers registered through addDataObserver can react
	 * to the new data.
	 */
	final DataSetObservable dataSetObservable = new DataSetObservable();
	private final StoreActivity.ContentsListCreatedListener contentsListCreatedListener = new StoreContentsListView$6(this);
	final StoreListView$StoreListOnScrollListener scrollListener = new StoreContentsListView$7(this);
	final StoreListViewAdapter$OnListSelectedListener contentsSelectedListener = new StoreContentsListView$8(this);
	final StoreListViewAdapter$OnListSelectedListener seriesAuthorSelectedListener = new StoreContentsListView$9(this);
	private final StoreCommon$NotifyUpdateListListener notifyUpdateListener = new StoreContentsListView$10(this);
	private final Observer contentsObserver = new StoreContentsListView$11(this);

	/**
	 * These initializers run right after the superclass constructor returns, and they rely on
	 * context already holding a value at that point.
	 */
	private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	private ViewGroup rootView = (ViewGroup) inflater.inflate(2130903169, null);
	TextView headerTextView = (TextView) rootView.findViewById(2131427611);
	BackGroundDecoratedFrameLayout backgroundFrame;
	private TextView messageTextView;
	private ProgressBar progressBar; //このProgressBarの表示/非表示を切り替えるのはこのクラスの担当
	FrameLayout contentsContainer;
	StoreListView listView;

	/**
	 * Looks up the background, message, progress and container views from the inflated layout and
	 * enables fast scrolling. The managers are not set yet, so no list is requested here.
	 */
	StoreContentsListView(Context context, StoreConfig$StoreScreenType viewType) {
		super(context);

		//ヘッダー表示タイトルかオーサーの場合のみ、ヘッダーを表示する
		if (viewType == StoreConfig$StoreScreenType.TITLE_LIST_VIEW || viewType == StoreConfig$StoreScreenType.AUTHOR_LIST_VIEW) {
			headerTextView.setVisibility(VISIBLE);
		}

		backgroundFrame = (BackGroundDecoratedFrameLayout) rootView.findViewById(2131427887);

		messageTextView = (TextView) rootView.findViewById(2131427890);
		progressBar = (ProgressBar) rootView.findViewById(2131427889);
		contentsContainer = (FrameLayout) rootView.findViewById(2131427891);

		listView = (StoreListView) rootView.findViewById(2131427612);
		listView.setFastScrollEnabled(true);
		addView(rootView);
	}

	// BuildViewInfo の内容から一覧画面を生成する
	static StoreContentsListView createListView(StoreViewBuilder$BuildViewInfo buildViewInfo, StoreConfig$StoreScreenType viewType) {
		StoreContentsListView view = new StoreContentsListView(buildViewInfo.getContext(), viewType);
		view.setManager(buildViewInfo.getDownloadManager(), buildViewInfo.getFileManager(), buildViewInfo.getDatabaseManager(), buildViewInfo.getPurchaseContentsManager(),
				buildViewInfo.getDownloadServiceManager(), buildViewInfo.getTaskManager(), buildViewInfo.getNetworkConnection(), buildViewInfo.getAccountManager(), buildViewInfo.getSyncManager());
		StoreContentsArrayListCreater$ListCreateType listType = buildViewInfo.getListCreateType();
		// TAGGROUP, TITLE and AUTHOR lists take a tag group name and a filter value from the
		// primary and secondary data, and both must be non-null because toString is called on
		// them. Every other type treats the primary data as the search query. For example, a
		// SEARCH build passes its query string with a null tag group and a null filter.
		if (listType != StoreContentsArrayListCreater$ListCreateType.TAGGROUP
				&& listType != StoreContentsArrayListCreater$ListCreateType.TITLE
				&& listType != StoreContentsArrayListCreater$ListCreateType.AUTHOR) {
			view.configure(listType, (String) buildViewInfo.getPrimaryData(), null, null,
					buildViewInfo.getFourthString(), buildViewInfo.getComparator());
		} else {
			view.configure(listType, null, buildViewInfo.getPrimaryData().toString(), buildViewInfo.getSecondaryData().toString(),
					buildViewInfo.getFourthString(), buildViewInfo.getComparator());
		}
		view.customContainer = buildViewInfo.getScreenView();
		return view;
	}

	// 選択された項目から子画面を生成する
	static StoreScreenBaseView createChildView(StoreContentsListView view, StoreConfig$StoreScreenType type, Object data) {
		StoreViewBuilder$BuildViewInfo info = new StoreViewBuilder$BuildViewInfo(
				view.context, view.downloadManager, view.fileManager, view.databaseManager, view.purchaseContentsManager,
				view.downloadServiceManager, view.taskManager, view.networkConnection, view.accountManager, view.syncManager);
		// Detail children receive the item's contents id, and series/author children receive the
		// whole item plus SERIES_LIST mode. Any other type expects data to be a String and clears
		// the news list type.
		if (type == StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW) {
			info.setSecondString(((MGOnlineContentsListItem) data).contentsId);
		} else if (type == StoreConfig$StoreScreenType.SERIES_AUTHOR_CONTENTS_LIST_VIEW) {
			info.setContentsItem((MGOnlineContentsListItem) data);
			info.setListType(SeriesAuthorListView.ListType.SERIES_LIST);
		} else {
			info.setFirstString((String) data);
			info.setNewsPvListType((NewsPvListView$NewsPvListType) null);
		}
		return StoreViewBuilder.getInstance().createView(type, info);
	}

	private void setProgressVisibility(int visibility) {
		if (progressBar != null) {
			progressBar.setVisibility(visibility);
		}
	}

	final void configure(StoreContentsArrayListCreater$ListCreateType type, String query, String tagGroupName, String filterValue,
			String titleText, Comparator comparator) {
		// Lookup tables that map store-front filter names and content types to title string
		// resources.
		List<Pair<String, Integer>> storeFrontTitles = Arrays.asList(
				Pair.create("NEW", 2131230773), Pair.create("FEATURED", 2131230774),
				Pair.create("FREE", 2131230776), Pair.create("POPULAR", 2131230777));
		List<Pair<MGOnlineContentsListItem$ContentsType, Integer>> contentsTypeTitles = Arrays.asList(
				Pair.create(MGOnlineContentsListItem$ContentsType.bunko, 2131231545),
				Pair.create(MGOnlineContentsListItem$ContentsType.comic, 2131231547),
				Pair.create(MGOnlineContentsListItem$ContentsType.magazine, 2131231548),
				Pair.create(MGOnlineContentsListItem$ContentsType.novel, 2131231546),
				Pair.create(MGOnlineContentsListItem$ContentsType.sound, 2131231551),
				Pair.create(MGOnlineContentsListItem$ContentsType.video, 2131231550),
				Pair.create(MGOnlineContentsListItem$ContentsType.wallpaper, 2131231549));
		if (listEnabled) {
			// An explicit titleText wins. Otherwise, non-search lists derive the title from the
			// tag group: with STORE_FRONT and filter value "free", the value upper-cases to FREE
			// and that pair's string is shown. Values with no match leave the message unchanged.
			// STORE_FRONT needs a non-null filterValue.
			if (titleText != null) {
				messageTextView.setText(titleText);
			} else if (type != StoreContentsArrayListCreater$ListCreateType.SEARCH) {
				SLIM_CONFIG.TagGroupType groupType = SLIM_CONFIG.TagGroupType.fromName(tagGroupName);
				if (groupType == SLIM_CONFIG.TagGroupType.STORE_FRONT) {
					for (Pair<String, Integer> pair : storeFrontTitles) {
						if (pair.first.equals(filterValue.toUpperCase())) {
							messageTextView.setText(context.getString(pair.second.intValue()));
							break;
						}
					}
				} else if (groupType == SLIM_CONFIG.TagGroupType.CONTENT_TYPE) {
					MGOnlineContentsListItem$ContentsType contentsType = MGOnlineContentsListItem.parseContentsType(filterValue);
					for (Pair<MGOnlineContentsListItem$ContentsType, Integer> pair : contentsTypeTitles) {
						if (pair.first == contentsType) {
							messageTextView.setText(context.getString(pair.second.intValue()));
							break;
						}
					}
				}
			}
		}
		// Parsed again outside the listEnabled branch so the stored group type is set even when
		// list mode is off. A null name stores null.
		SLIM_CONFIG.TagGroupType groupType = tagGroupName != null ? SLIM_CONFIG.TagGroupType.fromName(tagGroupName) : null;
		listCreateType = type;
		this.query = query;
		tagGroupType = groupType;
		this.filterValue = filterValue;
		sortComparator = comparator;
		// Every configure call starts a new list request immediately.
		getTopChild();
	}

	static void disableListMode(StoreContentsListView view) {
		// The builders call this after createListView, so the first list request has already been
		// made with list mode on.
		view.listEnabled = false;
		view.backgroundFrame.setVisibility(GONE);
	}

	static void changeProgressVisibility(StoreContentsListView view, int visibility) {
		view.setProgressVisibility(visibility);
	}

	// 一覧が0件の場合のメッセージを表示する
	static void showEmptyMessage(StoreContentsListView view) {
		int emptyStringId;
		// TAGGROUP lists choose between an online and an offline empty message based on network
		// state. Every other list type uses a single message.
		if (view.listCreateType == StoreContentsArrayListCreater$ListCreateType.TAGGROUP) {
			emptyStringId = 2131231558;
			if (!NetworkConnection.isNetworkAvailable(view.context)) {
				// オフライン時は別のメッセージを表示する
				emptyStringId = 2131231479;
			}
		} else {
			emptyStringId = 2131231544;
		}
		StoreUtils.showMessageInList(view.context, view.listView, view.context.getString(emptyStringId));
	}

	// 現在の条件で一覧の作成を要求する
	final void getTopChild() {
		if (listEnabled) {
			setProgressVisibility(VISIBLE);
		}
		// Repeats the request with the stored criteria. The result arrives asynchronously through
		// contentsListCreatedListener, which binds it on the UI thread.
		listCreater.requestList(listCreateType, query, tagGroupType, filterValue, sortComparator, contentsListCreatedListener);
	}

	//
	// UIスレッドで adapter の notifyDataSetChanged() を実行する
	//
	final void notifyListChanged() {
		uiHandler.post(new StoreContentsListView$5(this));
	}

	//AdapterViewのscrollを再開する
	private void resumeAdapter() {
		if (adapter != null) {
			adapter.resume();
		}
	}

	//AdapterViewのscrollを一時停止する
	final void pauseAdapter() {
		if (adapter != null) {
			adapter.pause();
		}
	}

	/**
	 * Observers added here are notified after every list binding in showContentsList.
	 */
	final void addDataObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	final void removeDataObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	@Override
	public final void onShow() {
		//子Viewが表示されている場合は、そのViewの表示に関する処理が優先
		if (isTopChildShown()) {
			// Each child is checked on its own. Each field stays null until its kind of row is
			// selected, and is null again after detach.
			if (contentsDetailView != null) {
				contentsDetailView.onShow();
			}
			if (seriesAuthorListView != null) {
				seriesAuthorListView.onShow();
			}
		}
		else {
			//AdapterViewの動作は一時的に止める
			if (listView != null) {
				listView.pauseAdapter();
			}
			//子Viewには非表示の処理を行う
			if (contentsDetailView != null) {
				contentsDetailView.onHide();
			}
			if (seriesAuthorListView != null) {
				seriesAuthorListView.onHide();
			}
		}
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onCancel() {
		// Resumes the list adapter that onShow paused before cancelling any children.
		if (listView != null) {
			listView.resumeAdapter();
		}
		//子Viewをキャンセルする
		if (contentsDetailView != null) {
			contentsDetailView.onCancel();
		}
		if (seriesAuthorListView != null) {
			seriesAuthorListView.onCancel();
		}
	}

	final List getParentScreen() {
		// Returns the current list, which is null before the first binding.
		return contentsList;
	}

	@Override
	protected final boolean needsService() {
		return StoreUtils.isAnyContentDownloading(contentsList);
	}

	@Override
	protected final boolean hasDownloadsPending() {
		return StoreUtils.isAnyContentWaiting(contentsList);
	}

	@Override
	protected final void onDownloadRequired() {
		StoreUtils.handleItemDownloadState((MGOnlineContentsListItem) null);
		notifyListChanged();
	}

	@Override
	public void onAttachedToWindow() {
		// The list creation, binding and observer callbacks check this flag, so re-attaching lets
		// them act again.
		detached = false;
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		// The screen is marked detached first, so posted list bindings and observer calls turn
		// into no-ops. The method then unhooks StoreCommon, cancels list creation and releases the
		// child image views. It also removes the purchase-manager observer and resumes the list
		// adapter before dropping it.
		detached = true;
		if (storeCommon != null) {
			storeCommon.setNotifyUpdateListListener((StoreCommon$NotifyUpdateListListener) null);
			storeCommon = null;
		}
		if (listCreater != null) {
			listCreater.cancel();
			listCreater = null;
		}
		if (contentsDetailView != null) {
			ImageViewUtil.releaseImageViews(contentsDetailView);
			contentsDetailView = null;
		}
		if (seriesAuthorListView != null) {
			ImageViewUtil.releaseImageViews(seriesAuthorListView);
			seriesAuthorListView = null;
		}

		if (purchaseContentsManager != null) {
			purchaseContentsManager.deleteObserver(contentsObserver);
		}
		if (listView != null) {
			// Resumes first so the adapter is not left paused when the list view is released.
			listView.resumeAdapter();
			listView = null;
		}

		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Becoming visible resumes the adapter and redraws the rows to pick up changes made while
		// hidden. Any other visibility pauses it.
		if (visibility == VISIBLE) {
			resumeAdapter();
			notifyListChanged();
		} else {
			pauseAdapter();
		}
	}

	@Override
	public void setManager(MGDownloadManager downloadManager, MGFileManager fileManager, MGDatabaseManager databaseManager,
			MGPurchaseContentsManager purchaseContentsManager, MGDownloadServiceManager downloadServiceManager, MGTaskManager taskManager,
			NetworkConnection networkConnection, MGAccountManager accountManager, SyncManager syncManager) {
		super.setManager(downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager,
				networkConnection, accountManager, syncManager);
		// Must run before configure, because it creates the list creator that getTopChild uses. It
		// also registers the contents observer and the StoreCommon listener, which
		// onDetachedFromWindow removes again.
		this.purchaseContentsManager.addObserver(contentsObserver);
		listCreater = new StoreContentsArrayListCreater(this.purchaseContentsManager, this.context);
		storeCommon.setNotifyUpdateListListener(notifyUpdateListener);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Mirrors onWindowVisibilityChanged, but for the view's own visibility.
		if (visibility == VISIBLE) {
			resumeAdapter();
			notifyListChanged();
		} else {
			pauseAdapter();
		}
	}

}
