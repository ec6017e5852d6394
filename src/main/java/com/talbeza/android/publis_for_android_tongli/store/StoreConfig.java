/*
 * Holds the store's static configuration and the tag-based filtering of contents. viewSettings
 * maps a screen id to a setting object; each lookup method first reads the object's
 * StoreScreenType and then casts it to the matching setting class to fetch the initial id, checked
 * ids, string ids, layout ids or the StoreViewInfo list. Creators build contents lists through
 * createContentsArrayList, which resolves a ListCreateItem to a tag group via
 * tagGroupListCreateItems, or through createMultiKeywordContentsArrayList, which splits the
 * keyword on "/" and merges the results by contentsId. The comparator tables are filled once
 * during class initialization.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$SortCodeAndDateAndTitleComparator;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$SortCodeAndTitleComparator;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$TagGroup;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$TagGroupInfo;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;
import com.talbeza.android.publis_for_android_tongli.news.NewsPvListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public class StoreConfig {


    /**
     * Keyed by screen id and filled with one entry below. For any id not put here, SparseArray.get
     * returns null and every lookup method that takes an id throws NullPointerException.
     */
    static final SparseArray viewSettings = new SparseArray();
    static {
        // お知らせ付きストア画面の設定
        viewSettings.put(2131427547, new StoreConfig$1());
    }

    /**
     * Three view ids, the same count as promotionBannerTypes, promotionAdUrls and
     * promotionImagePaths.
     */
    static final int[] viewIds = new int[] {
        2131427894,
        2131427896,
        2131427897,
    };

    static final PromotionHeaderView.PromotionBannerType[] promotionBannerTypes = new PromotionHeaderView.PromotionBannerType[]{
            PromotionHeaderView.PromotionBannerType.BANNER_SWITCH,
            PromotionHeaderView.PromotionBannerType.BANNER_SWITCH,
            PromotionHeaderView.PromotionBannerType.BANNER_SWITCH,
    };

    static final String[] promotionAdUrls = new String[]{
            "http://ads-staging.example/ads?f=json&v=1.0&a=AD_APP_ID&s=storeapp_spot1_ipad",
            "http://ads-staging.example/ads?f=json&v=1.0&a=AD_APP_ID&s=storeapp_spot2_iphone",
            "http://ads-staging.example/ads?f=json&v=1.0&a=AD_APP_ID&s=storeapp_spot3_iphone",
    };

    static final String[] promotionImagePaths = new String[] {
            "promotion/promotion_iphone_01.png",
            "promotion/promotion_iphone_02.png",
            "promotion/promotion_iphone_02.png",
        };

    static final String[] promotionListImagePaths = new String[] {
            "promotion/promotion_list_iphone_01.png",
            "promotion/promotion_list_iphone_01.png",
            "promotion/promotion_list_iphone_01.png",
            "promotion/promotion_list_iphone_01.png",
    };

    static final String[] spotAdUrls = new String[] {
            "http://ads-staging.example/ads?f=json&v=1.0&a=AD_APP_ID&s=storeapp_spot5_iphone",
            "http://ads-staging.example/ads?f=json&v=1.0&a=AD_APP_ID&s=storeapp_spot5_iphone",
            "http://ads-staging.example/ads?f=json&v=1.0&a=AD_APP_ID&s=storeapp_spot5_iphone",
            "http://ads-staging.example/ads?f=json&v=1.0&a=AD_APP_ID&s=storeapp_spot5_iphone"
        };

    static final StoreViewBuilder$ViewBuilder[] viewBuilders = new StoreViewBuilder$ViewBuilder[] {
        PromotionView.viewBuilder,
        StoreContentsListView.builderContentsList,
        StoreContentsListView.builderContentsListWithTitle,
        ContentsDetailView.viewBuilder,
        SearchView.viewBuilder,
        SeriesAuthorListView.viewBuilder,
            StoreActivityView.activityViewBuilder,
            StoreActivityView.activityWithNewsBuilder,
            NewsPvListView.viewBuilder,
        StoreWebView.builderWebView,
        StoreWebView.builderWebViewWithTitle,
        StoreWebView.builderTopWebView,
        StoreWebView.builderRemoteZipWebView,
        StoreWebView.builderWithTitleRemoteZipWebView,
        StoreWebView.builderTopRemoteZipWebView,
        StoreActivityView.productTabBuilder,
        StoreContentsListView.builderTitleList, // 作品一覧画面
        StoreContentsListView.builderAuthorList, // 作家一覧画面
    };

    // 要素の配列 ： 検索タイプ(タイトルで検索、作家で検索)ごとの、コンテンツ一覧のソートに使う Comparator の配列
    // 要素のPair ： 第1要素は検索の種類を表す SearchView$SearchType の値
    //               第2要素はソートに使うComparatorオブジェクト
    static final ArrayList searchTypePairs = new ArrayList();
    static {
        searchTypePairs.add(new Pair<SearchView$SearchType, Comparator<MGOnlineContentsListItem>>(SearchView$SearchType.TITLE,
                MGOnlineContentsListItem.titleComparator));
        searchTypePairs.add(new Pair<SearchView$SearchType, Comparator<MGOnlineContentsListItem>>(SearchView$SearchType.AUTHOR,
                MGOnlineContentsListItem.creatorComparator));
    }

    // 要素の配列 ： コンテンツ一覧のソートに使う Comparator の配列
    // 要素のPair ： 第1要素はソートコードを表す文字列
    //               (STORE_FRONT タググループのタグ名)
    //               第2要素はソートに使うComparatorオブジェクト
    static final ArrayList sortComparators = new ArrayList();
    static {
        // NEW is the only sort code whose comparator also uses date
        // (SortCodeAndDateAndTitleComparator); the other three use SortCodeAndTitleComparator.
        // Each comparator gets the STORE_FRONT group and repeats its key string as the constructor
        // argument, so renaming a code means changing both places.
        Comparator newComp = new MGOnlineContentsListItem$SortCodeAndDateAndTitleComparator(
                SLIM_CONFIG.TagGroupType.STORE_FRONT,
                "NEW");
        sortComparators.add(new Pair<String, Comparator<MGOnlineContentsListItem>>("NEW",newComp));

        Comparator featuredComp = new MGOnlineContentsListItem$SortCodeAndTitleComparator(
                SLIM_CONFIG.TagGroupType.STORE_FRONT,
                "FEATURED");
        sortComparators.add(new Pair<String, Comparator<MGOnlineContentsListItem>>("FEATURED",featuredComp));

        Comparator freeComp = new MGOnlineContentsListItem$SortCodeAndTitleComparator(
                SLIM_CONFIG.TagGroupType.STORE_FRONT,
                "FREE");
        sortComparators.add(new Pair<String, Comparator<MGOnlineContentsListItem>>("FREE",freeComp));

        Comparator popularComp = new MGOnlineContentsListItem$SortCodeAndTitleComparator(
                SLIM_CONFIG.TagGroupType.STORE_FRONT,
                "POPULAR");
        sortComparators.add(new Pair<String, Comparator<MGOnlineContentsListItem>>("POPULAR",popularComp));
    }

    // 要素の配列 ： タグの表示並び順リストをもとにしたコンテンツ一覧のソートに使う Comparator の配列
    // 要素のPair ： 第1要素はソート対象のタググループ種別
    //               (コンテンツタイプ、シリーズ、ジャンル、50音)
    //               第2要素はソートに使うComparatorオブジェクト
    static final ArrayList tagGroupComparators = new ArrayList();
    static {
        // All four comparators use the fixed code "TagNameAtFirst" with their own group type,
        // covering CONTENT_TYPE, SERIAL, GENRE and SORT50ON.
        Comparator contentsTypeComp = new MGOnlineContentsListItem$SortCodeAndTitleComparator(
                SLIM_CONFIG.TagGroupType.CONTENT_TYPE,
                "TagNameAtFirst");
        tagGroupComparators.add(new Pair(SLIM_CONFIG.TagGroupType.CONTENT_TYPE,contentsTypeComp));

        Comparator serialComp = new MGOnlineContentsListItem$SortCodeAndTitleComparator(
                SLIM_CONFIG.TagGroupType.SERIAL,
                "TagNameAtFirst");
        tagGroupComparators.add(new Pair(SLIM_CONFIG.TagGroupType.SERIAL,serialComp));

        Comparator genComp = new MGOnlineContentsListItem$SortCodeAndTitleComparator(
                SLIM_CONFIG.TagGroupType.GENRE,
                "TagNameAtFirst");
        tagGroupComparators.add(new Pair(SLIM_CONFIG.TagGroupType.GENRE,genComp));

        Comparator sort50onComp = new MGOnlineContentsListItem$SortCodeAndTitleComparator(
                SLIM_CONFIG.TagGroupType.SORT50ON,
                "TagNameAtFirst");
        tagGroupComparators.add(new Pair(SLIM_CONFIG.TagGroupType.SORT50ON,sort50onComp));
    }

    // デフォルトのComparatorオブジェクト
    static final Comparator defaultComparator = MGOnlineContentsListItem.dateDescTitleComparator;

    // 要素の配列 ： 検索タイプごとの、検索インデックスのソートに使う Comparator の配列
    // 要素のPair ： 第1要素は検索の種類を表す SearchView$SearchType の値
    //               (タイトル、作家、インクリメンタルサーチ)
    //               第2要素はソートに使うComparatorオブジェクト
    static final ArrayList searchIndexPairs = new ArrayList();
    static {
        // All three search types, AUTHOR and INCREMENTAL included, map to the same
        // IndexContentsItem.titleComparator.
        searchIndexPairs.add(new Pair<SearchView$SearchType, Comparator<SearchView$IndexContentsItem>>(SearchView$SearchType.TITLE,
                SearchView$IndexContentsItem.titleComparator));
        searchIndexPairs.add(new Pair<SearchView$SearchType, Comparator<SearchView$IndexContentsItem>>(SearchView$SearchType.AUTHOR,
                SearchView$IndexContentsItem.titleComparator));
        searchIndexPairs.add(new Pair<SearchView$SearchType, Comparator<SearchView$IndexContentsItem>>(SearchView$SearchType.INCREMENTAL,
                SearchView$IndexContentsItem.titleComparator));
    }

    // カバーギャラリーの表示設定
    static final StoreConfig$CoverGalleryConfig[] coverGalleryConfigs = new StoreConfig$CoverGalleryConfig[] {
    };

    // ListCreateItem ごとのコンテンツ一覧作成処理
    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface storeFrontCreator = new StoreConfig$2();
    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface sort50onCreator = new StoreConfig$3();
    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface contentsTypeCreator = new StoreConfig$4();
    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface seriesCreator = new StoreConfig$5();
    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface genreCreator = new StoreConfig$6();
    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface requiredContentsCreator = new StoreConfig$7();
    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface hiddenContentCreator = new StoreConfig$8();

    /**
     * Seven creators, one for each ListCreateItem except NONE and AUTHOR. The same seven items
     * appear in tagGroupListCreateItems, which createContentsArrayList needs in order to resolve
     * each item's tag group.
     */
    static final ArrayList listCreators = new ArrayList();
    static {
        listCreators.add(storeFrontCreator);
        listCreators.add(sort50onCreator);
        listCreators.add(contentsTypeCreator);
        listCreators.add(seriesCreator);
        listCreators.add(genreCreator);
        listCreators.add(requiredContentsCreator);
        listCreators.add(hiddenContentCreator);
    }

    // 要素のPair ： 第1要素はタググループ種別
    //               第2要素は対応する ListCreateItem
    static final ArrayList tagGroupListCreateItems = new ArrayList();
    static {
        // createContentsArrayList scans this list for the first pair whose second element is the
        // item, so a later duplicate would never be reached; SERIES resolves to the SERIAL group.
        tagGroupListCreateItems.add(new Pair(SLIM_CONFIG.TagGroupType.STORE_FRONT, StoreConfig$ListCreateItem.TAGS_STORE_FRONT));
        tagGroupListCreateItems.add(new Pair(SLIM_CONFIG.TagGroupType.CONTENT_TYPE, StoreConfig$ListCreateItem.TAGS_CONTENTS_TYPE));
        tagGroupListCreateItems.add(new Pair(SLIM_CONFIG.TagGroupType.SERIAL, StoreConfig$ListCreateItem.SERIES));
        tagGroupListCreateItems.add(new Pair(SLIM_CONFIG.TagGroupType.GENRE, StoreConfig$ListCreateItem.GENRE));
        tagGroupListCreateItems.add(new Pair(SLIM_CONFIG.TagGroupType.SORT50ON, StoreConfig$ListCreateItem.TAGS_SORT50ON));
        tagGroupListCreateItems.add(new Pair(SLIM_CONFIG.TagGroupType.REQUIRED_CONTENTS, StoreConfig$ListCreateItem.TAGS_REQUIRED_CONTENTS));
        tagGroupListCreateItems.add(new Pair(SLIM_CONFIG.TagGroupType.HIDDEN_CONTENT, StoreConfig$ListCreateItem.TAGS_HIDDEN_CONTENT));
    }

    static final ArrayList extraItems = new ArrayList();

    /**
     * Same value as the initial id returned by the news store setting.
     */
    static int getDefaultViewId() {
        return 1000;
    }

    /**
     * Throws NullPointerException for an id that is not in viewSettings.
     */
    static StoreConfig$StoreScreenType getScreenType(int id) {
        return ((StoreConfig$StoreActivityViewSettingBase) viewSettings.get(id)).getScreenType();
    }

    /**
     * The screen type is read first because the cast that follows must match the setting's class.
     * For 2131427547 the type is STORE_ACTIVITY_VIEW_WITH_NEWS, so the entry is cast to
     * StandardActivityViewSetting and 1000 is returned.
     */
    static int getInitialScreenId(int id) {
        int initialId;
        switch (((StoreConfig$StoreActivityViewSettingBase) viewSettings.get(id)).getScreenType()) {
            case STORE_ACTIVITY_VIEW:
                initialId = ((StoreConfig$StandardActivityViewSetting) viewSettings.get(id)).getInitialId();
                break;
            case STORE_ACTIVITY_VIEW_WITH_NEWS:
                initialId = ((StoreConfig$StandardActivityViewSetting) viewSettings.get(id)).getInitialId();
                break;
            case PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW:
                initialId = ((StoreConfig$ProductListActivityViewSetting) viewSettings.get(id)).getInitialId();
                break;
            default:
                // Screen types without an activity setting log a warning and yield 0.
                Log.w("PUBLIS", "StoreConfiggetInitialScreenID() Unexpected case.");
                initialId = 0;
                break;
        }
        return initialId;
    }

    /**
     * Returns null, so callers must handle a missing store name.
     */
    static String getStoreName() {
        return null;
    }

    // キーワードを"/"で区切り、各キーワードの結果を重複なしでまとめる
    static void createMultiKeywordContentsArrayList(StoreConfig$ListCreateItem item, String keyWord, Collection contentsCache, ArrayList contentsArrayList) {
        // keyWord must not be null. String.split drops trailing empty parts, so "A/" is treated as
        // "A". Example: if part A yields [x, y] and part B yields [y, z], contentsArrayList ends
        // as [x, y, z].
        String[] keywords = keyWord.split("/");
        // A single scratch list is reused for every part and cleared at the start of each pass, so
        // one part's results do not carry into the next.
        ArrayList resultArrayList = new ArrayList();
        for (String k : keywords) {
            //1回ごとにクリアする
            resultArrayList.clear();
            createContentsArrayList(item, k, contentsCache, resultArrayList);
            //一覧が空ならそのまま対象とする
            if (contentsArrayList.isEmpty()) {
                contentsArrayList.addAll(resultArrayList);
            } else {
                //まだ一覧にない作品だけ追加する
                for (MGOnlineContentsListItem ri : (ArrayList<MGOnlineContentsListItem>) resultArrayList) {
                    boolean isUse = false;
                    for (Object ii : contentsArrayList) {
                        if (((MGOnlineContentsListItem) ii).contentsId.equals(ri.contentsId)) {
                            isUse = true;
                            break;
                        }
                    }
                    if (!isUse) {
                        contentsArrayList.add(ri);
                    }
                }
            }
        }
    }

    /**
     * Appends to contentsArrayList without clearing it. The keyword is upper-cased once here, so a
     * null keyWord throws.
     */
    static void createContentsArrayList(StoreConfig$ListCreateItem item, String keyWord, Collection contentsCache, ArrayList contentsArrayList) {
        String upperKeyWord = keyWord.toUpperCase();
        SLIM_CONFIG.TagGroupType type = SLIM_CONFIG.TagGroupType.NONE;
        // Reverse lookup of the item's tag group. Items absent from tagGroupListCreateItems, such
        // as AUTHOR or NONE, leave type as NONE.
        for (Pair pair : (ArrayList<Pair>) tagGroupListCreateItems) {
            if (pair.second == item) {
                type = (SLIM_CONFIG.TagGroupType) pair.first;
                break;
            }
        }
        if (type == SLIM_CONFIG.TagGroupType.NONE) {
            // Nothing is added in this case.
            Log.e("PUBLIS", "StoreConfig::createContentsArrayList request parameter error ListCreateItem=" + item);
        } else {
            for (MGOnlineContentsListItem contents : (Collection<MGOnlineContentsListItem>) contentsCache) {
                // Contents that fail StoreUtils.isDisplayable or have no tag groups are skipped.
                if (StoreUtils.isDisplayable(contents) && contents.tagGroups != null) {
                    for (MGOnlineContentsListItem$TagGroup group : contents.tagGroups) {
                        // Only the first group of the wanted type that has at least one tag is
                        // examined: the break after the tag loop ends the group loop whether or
                        // not a tag matched.
                        if (group.type == type && group.infos != null && group.infos.length != 0) {
                            MGOnlineContentsListItem$TagGroupInfo[] infos = group.infos;
                            for (MGOnlineContentsListItem$TagGroupInfo info : infos) {
                                // Example with keyword "free": tag "Free" matches by
                                // case-insensitive equality, tag "x/FREE" matches as a substring
                                // because it contains a slash, and tag "FREEBIE" does not match.
                                String tagName = info.name;
                                // "/"を含むタグは部分一致、コンテンツタイプは種別で比較、それ以外は完全一致(大文字小文字を区別しない)
                                if (tagName.contains("/") ? tagName.toUpperCase().contains(upperKeyWord)
                                        : item == StoreConfig$ListCreateItem.TAGS_CONTENTS_TYPE
                                        ? MGOnlineContentsListItem.parseContentsType(upperKeyWord) == MGOnlineContentsListItem.parseContentsType(tagName)
                                        : tagName.toUpperCase().equals(upperKeyWord)) {
                                    // Stopping at the first matching tag keeps each content from
                                    // being added more than once.
                                    contentsArrayList.add(contents);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false, and coverGalleryConfigs is empty.
     */
    public static boolean isCoverGalleryEnabled() {
        return false;
    }

    /**
     * Uses the same screen-type dispatch as getInitialScreenId. For the news store id this returns
     * {1000, 1003}; unsupported types log a warning and return null.
     */
    static int[] getCheckedIds(int id) {
        int[] ids;
        switch (((StoreConfig$StoreActivityViewSettingBase) viewSettings.get(id)).getScreenType()) {
            case STORE_ACTIVITY_VIEW:
                ids = ((StoreConfig$StandardActivityViewSetting) viewSettings.get(id)).getCheckedIds();
                break;
            case STORE_ACTIVITY_VIEW_WITH_NEWS:
                ids = ((StoreConfig$StandardActivityViewSetting) viewSettings.get(id)).getCheckedIds();
                break;
            case PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW:
                ids = ((StoreConfig$ProductListActivityViewSetting) viewSettings.get(id)).getCheckedIds();
                break;
            default:
                Log.w("PUBLIS", "StoreConfiggetStoreConfigCheckedIds() Unexpected case.");
                ids = null;
                break;
        }
        return ids;
    }

    public static boolean isSearchIndexEnabled() {
        return false;
    }

    /**
     * Created eagerly during class initialization; getInstance returns this same object every
     * time.
     */
    private static final StoreConfig instance = new StoreConfig();

    static StoreConfig getInstance() {
        return instance;
    }

    /**
     * Promotion labels are not shown; purchase, store and download are always available.
     */
    public static boolean isPromotionEnabled() {
        return false;
    }

    static boolean isPurchaseEnabled() {
        return true;
    }

    static boolean isStoreEnabled() {
        return true;
    }

    static boolean isDownloadEnabled() {
        return true;
    }

    /**
     * For the news store id this yields the two values from StoreConfig$1.getCheckedStringIds;
     * other screen types give null after a warning.
     */
    static int[] getCheckedStringIds(int id) {
        int[] ids;
        switch (((StoreConfig$StoreActivityViewSettingBase) viewSettings.get(id)).getScreenType()) {
            case STORE_ACTIVITY_VIEW:
                ids = ((StoreConfig$StandardActivityViewSetting) viewSettings.get(id)).getCheckedStringIds();
                break;
            case STORE_ACTIVITY_VIEW_WITH_NEWS:
                ids = ((StoreConfig$StandardActivityViewSetting) viewSettings.get(id)).getCheckedStringIds();
                break;
            case PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW:
                ids = ((StoreConfig$ProductListActivityViewSetting) viewSettings.get(id)).getCheckedStringIds();
                break;
            default:
                Log.w("PUBLIS", "StoreConfiggetStoreConfigCheckedStringIds() Unexpected case.");
                ids = null;
                break;
        }
        return ids;
    }

    /**
     * Returns null, like getStoreName.
     */
    static String getStoreUrl() {
        return null;
    }

    /**
     * For the news store id this yields the two values from StoreConfig$1.getCheckedLayoutIds;
     * unsupported types log a warning and return null.
     */
    static int[] getCheckedLayoutIds(int id) {
        int[] ids;
        switch (((StoreConfig$StoreActivityViewSettingBase) viewSettings.get(id)).getScreenType()) {
            case STORE_ACTIVITY_VIEW:
                ids = ((StoreConfig$StandardActivityViewSetting) viewSettings.get(id)).getCheckedLayoutIds();
                break;
            case STORE_ACTIVITY_VIEW_WITH_NEWS:
                ids = ((StoreConfig$StandardActivityViewSetting) viewSettings.get(id)).getCheckedLayoutIds();
                break;
            case PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW:
                ids = ((StoreConfig$ProductListActivityViewSetting) viewSettings.get(id)).getCheckedLayoutIds();
                break;
            default:
                Log.w("PUBLIS", "StoreConfiggetStoreConfigCheckedLayoutIds() Unexpected case.");
                ids = null;
                break;
        }
        return ids;
    }

    /**
     * Builds new StoreViewInfo objects on every call. For the news store id the list holds a
     * STORE_WEBVIEW entry (id 1000, sort code NONE, first URL from getUrls) and a
     * CONTENTS_LIST_VIEW entry (id 1003, TAGGROUP over STORE_FRONT, sort code FREE, null URL).
     */
    static ArrayList loadStoreInitialConfig(int id) {
        ArrayList viewInfos;
        switch (((StoreConfig$StoreActivityViewSettingBase) viewSettings.get(id)).getScreenType()) {
            case STORE_ACTIVITY_VIEW:
                viewInfos = ((StoreConfig$StandardActivityViewSetting) viewSettings.get(id)).createViewInfos();
                break;
            case STORE_ACTIVITY_VIEW_WITH_NEWS:
                viewInfos = ((StoreConfig$StandardActivityViewSetting) viewSettings.get(id)).createViewInfos();
                break;
            case PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW:
                viewInfos = ((StoreConfig$ProductListActivityViewSetting) viewSettings.get(id)).createViewInfos();
                break;
            default:
                Log.w("PUBLIS", "StoreConfigloadStoreInitialConfig() Unexpected case.");
                viewInfos = null;
                break;
        }
        return viewInfos;
    }

}
