/*
 * Static helpers for a store screen: they choose comparators for sorting and searching content
 * lists, style the price and look-inside buttons from each item's status, and turn button presses
 * into purchase, download and viewer-launch calls. Two pieces of static state are shared. One is a
 * held "current" item, guarded by itemLock and paused while it is held. The other is a
 * viewerRunning flag, guarded by viewerLock; it blocks repeat viewer launches until a delayed
 * main-thread post clears it. startContentsDownload and startLookInside may first show one-time
 * dialogs, then apply action events to the item and dispatch through doActionWithOptions. Outcomes
 * reach a StartDownloadResultListener on the main thread.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ActionEventType;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ButtonStatus;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ContentsStatus;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$DoActionType;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$LoadLicenseSortMode;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$MGLicense;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$ContentsType;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager$OnCheckOrderNotifyListener;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$ConnectionNotifyListener;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$ConnectionNotifyListener$SubContent;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG.TagGroupType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.viewer.ViewerStarter;
import com.talbeza.android.widget.FittableImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$ContentsStatusCheckable;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$SortCodeAndTitleComparator;

/**
 * Holds only static members. Callers on any thread share its state, so currentItem and
 * viewerRunning are each read and written under their own lock object.
 */
public class StoreUtils
{
    /**
     * Bound to the main looper, so Runnables posted from background tasks or dialog callbacks run
     * on the UI thread. Used for the delayed viewer-flag reset and for delivering download
     * results.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The item held back by startViewerStreaming when its contents are not yet in the library.
     * setCurrentItem keeps only the first non-null item and pauses it; a null set unpauses and
     * clears it.
     */
    private static MGOnlineContentsListItem currentItem = null;
    private static final Object itemLock = new Object();

    /**
     * True from a viewer launch (or a held streaming start) until scheduleViewerReset's post runs
     * about 1000 ms later. While true, startViewer and startViewerStreaming return without
     * launching anything.
     */
    private static boolean viewerRunning = false;
    private static final Object viewerLock = new Object();

    // キーがnullのものは後ろに並べる
    public static final Comparator contentIdComparator = new Comparator()
    {
        @Override
        public int compare(final Object obj1, final Object obj2)
        {
            // Both arguments are cast to ContentIdWithIndex, so sorting a list holding any other
            // type throws ClassCastException.
            final StoreListViewAdapter.ContentIdWithIndex item1 = (StoreListViewAdapter.ContentIdWithIndex)obj1;
            final StoreListViewAdapter.ContentIdWithIndex item2 = (StoreListViewAdapter.ContentIdWithIndex)obj2;

            final String contentId1 = item1.getSortKey();
            final String contentId2 = item2.getSortKey();

            // Non-null keys use String.compareTo, which is case-sensitive and by char value.
            // Example: keys "b", null, "a" sort to "a", "b", null, and two null keys compare as
            // equal.
            if (contentId1 == null && contentId2 == null)
            {
                return 0;
            }
            else if (contentId1 == null)
            {
                return 1;
            }
            else if (contentId2 == null)
            {
                return -1;
            }
            return contentId1.compareTo(contentId2);
        }
    };

    /**
     * Chooses between the two button stylings. LOOKINSIDE gets a different background and text
     * colour in setDownloadingButton and setWaitingButton, and isButtonEnabled checks a different
     * set of disabling statuses for each type.
     */
    enum ButtonType
    {
        /** 価格ボタン */
        PRICE,

        /** 中身見る */
        LOOKINSIDE
    }

    public enum ScreenType
    {
        /** リストを表示するタイプ */
        SCREEN_TYPE_PRODUCTLIST,

        /** 詳細を表示するタイプ */
        SCREEN_TYPE_DETAIL;
    }

    /**
     * The result codes sent in this class are: 1 when the start succeeded; 3 when it failed for a
     * paid, not fully downloaded item; 0 for any other failure; and 2, sent directly, when the
     * user declines a confirmation dialog.
     */
    public interface StartDownloadResultListener
    {
        /**
         * ダウンロード開始処理の結果を通知する
         * @param result 結果コード
         * @param item 対象コンテンツアイテム
         */
        public void onDownloadResult(int result, MGOnlineContentsListItem item);
    }

    interface onDownloadCancelListener
    {
    }

    /**
     * With FIT_CENTER and adjustViewBounds together, the whole bitmap stays visible at its aspect
     * ratio and the view's bounds shrink to match it, so no empty bands are left around the image.
     */
    static ImageView createFittedImageView(final Context context, final Bitmap image)
    {
        final ImageView imageView = new FittableImageView(context);
        imageView.setImageBitmap(image);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    /**
     * Reads under itemLock, so a thread sees the latest value set from any other thread. Another
     * thread may replace the item right after this returns.
     */
    static MGOnlineContentsListItem getCurrentItem()
    {
        MGOnlineContentsListItem tmp = null;
        synchronized(itemLock)
        {
            tmp = currentItem;
        }
        return tmp;
    }

    /**
     * For STORE_FRONT the sortCondition string is matched with equals against
     * StoreConfig.sortComparators. Every other group type is matched by reference against
     * tagGroupComparators. The first matching pair wins in both lists.
     */
    public static Comparator findSortComparator(final TagGroupType tagGroupType, final String sortCondition)
    {
        // ストアフロントの場合はソート条件で探す
        if (tagGroupType == TagGroupType.STORE_FRONT)
        {
            for (final Pair pair : (ArrayList<Pair>)StoreConfig.sortComparators)
            {
                // A null sortCondition matches no pair, since String.equals(null) is false, so it
                // falls through to the default comparator.
                if (((String)pair.first).equals(sortCondition))
                {
                    return (Comparator)pair.second;
                }
            }
        }
        else
        {
            // それ以外はタググループ種別で探す
            for (final Pair pair : (ArrayList<Pair>)StoreConfig.tagGroupComparators)
            {
                if (pair.first == tagGroupType)
                {
                    return (Comparator)pair.second;
                }
            }
        }

        // The fallback is built fresh on each call from both arguments, so two calls never share
        // one comparator instance.
        return new MGOnlineContentsListItem$SortCodeAndTitleComparator(tagGroupType, sortCondition);
    }

    /**
     * Scans StoreConfig.searchTypePairs in order and returns the comparator of the first pair
     * whose key equals searchType. When nothing matches, including for a null searchType, it
     * returns the shared title comparator.
     */
    public static final Comparator getSearchComparator(final SearchView$SearchType searchType)
    {
        for (final Pair nextPair : (ArrayList<Pair>)StoreConfig.searchTypePairs)
        {
            if (((SearchView$SearchType)nextPair.first).equals(searchType))
            {
                return (Comparator)nextPair.second;
            }
        }

        return MGOnlineContentsListItem.titleComparator;
    }

    /**
     * Picks the label, background, size, colour and enabled state of the price button from
     * item.getButtonStatus(). Status values not listed below leave the button exactly as it was.
     */
    static void updateStoreButton(final Context context, final Button button, final MGOnlineContentsListItem item)
    {
        switch (item.getButtonStatus())
        {
            case WAITING:
                setWaitingButton(context, button, item, ButtonType.PRICE);

                break;
            case DOWNLAODING:
                setDownloadingButton(context, button, item, ButtonType.PRICE);

                break;
            case READ:
                setReadButton(context, button, item);

                break;
            case ALREADY_PURCHASED:
                setAlreadyPurchasedButton(context, button, item);

                break;
            case DOWNLOAD:
                // Two labels are possible here, chosen by whether the rating string is "0" and by
                // whether the download is complete. Both use the same background, colour, size and
                // PRICE enable rule.
                if (!item.getRatingString().equals("0") && !item.isDownloadComplete())
                {
                    button.setText(context.getString(2131230928));
                    button.setBackgroundResource(2130837634);
                    setButtonEnabled(button, isButtonEnabled(item, ButtonType.PRICE));
                    button.setTextSize(14);
                    button.setTextColor(context.getResources().getColor(2131165215));
                }
                else
                {
                    button.setText(context.getString(2131230926));
                    button.setBackgroundResource(2130837634);
                    setButtonEnabled(button, isButtonEnabled(item, ButtonType.PRICE));
                    final ScreenType screenType = ScreenType.SCREEN_TYPE_PRODUCTLIST;
                    button.setTextSize(14);
                    button.setTextColor(context.getResources().getColor(2131165215));
                }
                break;
            case NORMAL:
                // Three sub-cases are handled in order: free items get a fixed label; completed
                // downloads get the already-purchased styling; anything else gets a price label
                // chosen by version.
                if (item.isFree())
                {
                    StoreConfig.isPurchaseEnabled();
                    StoreConfig.isStoreEnabled();
                    button.setText(context.getString(2131231508));
                    button.setBackgroundResource(2130837634);
                    StoreConfig.isDownloadEnabled();
                    setButtonEnabled(button, isButtonEnabled(item, ButtonType.PRICE));
                    button.setTextSize(14);
                    button.setTextColor(context.getResources().getColor(2131165215));
                    break;
                }

                if (item.isDownloadComplete())
                {
                    setAlreadyPurchasedButton(context, button, item);
                    break;
                }

                // 未ダウンロード/未購入のコンテンツの場合、「価格」or「***」。
                if (item.getVersion() == 0)
                {
                    // The rating string must parse as an int, or NumberFormatException escapes the
                    // button update. For version 0 the integer goes into the format string
                    // unchanged: "500" gives 500.
                    final int rating = Integer.valueOf(item.getRatingString());
                    final String ratingWithCurrencySign = String.format(context.getString(2131230837), rating);
                    button.setText(ratingWithCurrencySign);
                }
                else if (1 == item.getVersion())
                {
                    final int rating = Integer.valueOf(item.getRatingString());
                    // For version 1 the rating is divided by 100 as a float before formatting. For
                    // example, "1250" becomes 12.5 and "99" becomes 0.99.
                    final Float rate = (float)rating/100;
                    final String ratingWithCurrencySign = String.format(context.getString(2131230829), rate);
                    button.setText(ratingWithCurrencySign);
                }
                else
                {
                    // Any version other than 0 or 1 shows the literal "***" and no price.
                    button.setText("***");
                }
                // These shared settings run after every version branch, so the price button's
                // styling does not depend on which label was chosen.
                button.setTextSize(14);
                button.setBackgroundResource(2130837634);
                setButtonEnabled(button, isButtonEnabled(item, ButtonType.PRICE));
                button.setTextColor(context.getResources().getColor(2131165215));
                break;
            default:
                break;
        }
    }

    /**
     * Wallpaper items get their own label; every other type shares one. Unlike the other styles,
     * this button is enabled unconditionally, whatever the item's status.
     */
    private static void setReadButton(final Context context, final Button button, final MGOnlineContentsListItem item)
    {
        if (item.getContentsType() == MGOnlineContentsListItem$ContentsType.wallpaper)
        {
            button.setText(context.getString(2131230798));
        }
        else
        {
            button.setText(context.getString(2131230797));
        }

        button.setBackgroundResource(2130837636);
        button.setTextSize(14);
        button.setTextColor(context.getResources().getColor(2131165215));
        setButtonEnabled(button, true);
    }

    private static void setAlreadyPurchasedButton(final Context context, final Button button, final MGOnlineContentsListItem item)
    {
        StoreConfig.isPurchaseEnabled();
        button.setText(context.getString(2131230794));

        // 中身見る用の読むボタンの場合、または丸ごと購入の場合はボタンを無効化する
        final ButtonType buttonType = ButtonType.PRICE;
        // The button is enabled only when three things hold: the item is not a look-inside read
        // button, its status passes the PRICE rule, and it is not bulk_buying.
        final boolean isEnabledByStatus = !item.isLookinsideReadButton() && isButtonEnabled(item, buttonType);
        final boolean isButtonEnabled = (item.getContentsType() != MGOnlineContentsListItem$ContentsType.bulk_buying) && isEnabledByStatus;
        if (isButtonEnabled)
        {
            button.setBackgroundResource(2130837627);
        }
        else
        {
            button.setBackgroundResource(2130837626);
        }
        // The background is chosen before this call because setButtonEnabled changes the alpha of
        // whatever background is current. Reversing the order would fade the previous drawable
        // instead of the new one.
        setButtonEnabled(button, isButtonEnabled);
        button.setTextSize(14);
        button.setTextColor(context.getResources().getColor(2131165209));
    }

    /**
     * Applies the downloading label and the type-specific colours, then enables by the status rule
     * for that button type. The drawing cache is turned on at high quality.
     */
    private static void setDownloadingButton(final Context context, final Button button, final MGOnlineContentsListItem item, final ButtonType buttonType)
    {
        button.setText(context.getString(2131230957));
        button.setTextSize(14);
        if (buttonType == ButtonType.LOOKINSIDE)
        {
            button.setBackgroundResource(2130837632);
            button.setTextColor(context.getResources().getColor(2131165208));
        }
        else
        {
            button.setBackgroundResource(2130837634);
            button.setTextColor(context.getResources().getColor(2131165215));
        }
        setButtonEnabled(button, isButtonEnabled(item, buttonType));
        button.setDrawingCacheEnabled(true);
        button.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    private static void setWaitingButton(
            final Context context,
            final Button button,
            final MGOnlineContentsListItem item,
            final ButtonType buttonType)
    {
        button.setText(context.getString(2131230958));
        button.setTextSize(14);
        if (buttonType == ButtonType.LOOKINSIDE)
        {
            button.setBackgroundResource(2130837632);
            button.setTextColor(context.getResources().getColor(2131165208));
        }
        else
        {
            button.setBackgroundResource(2130837634);
            button.setTextColor(context.getResources().getColor(2131165215));
        }

        button.setDrawingCacheEnabled(true);
        button.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // A progressive look-inside download always disables the waiting button, whichever type it
        // is. Every other status falls back to the type-specific rule in isButtonEnabled.
        final ContentsListStatus$ContentsStatus status = item.getContentsStatus();
        switch (status)
        {
            case LOOKINSIDE_PROGRESSIVE_DOWNLOADING:
                setButtonEnabled(button, false);
                break;
            default:
                // 現在ダウンロードあるいはこれからダウンロードされるコンテンツだった場合はボタンが無効。
                final boolean isButtonEnabled = isButtonEnabled(item, buttonType);
                setButtonEnabled(button, isButtonEnabled);
                break;
        }
    }

    /**
     * ダウンロードボタン状態のアイテムのステータスを戻す。
     * itemがnullの場合は全コンテンツが対象となる。
     *
     * @param item 対象となるアイテム
     * @return ステータスを戻した場合true
     */
    static boolean handleItemDownloadState(final MGOnlineContentsListItem item)
    {
        // A non-null item that is not in the download-button state is left untouched and reported
        // as false.
        if (item != null)
        {
            if (!item.isDownloadButton())
            {
                return false;
            }
        }

        boolean activeFlag = false;

        if (item != null)
        {
            // Progressive look-inside items are refreshed rather than reset, so their running
            // stream state is kept. All other items go back to their reset state.
            if (item.getContentsStatus() == ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING)
            {
                item.refreshStatus();
            }
            else
            {
                item.resetStatus();
            }

            activeFlag = true;
        }
        else
        {
            // The runner must return an int, so it encodes "any item changed" as 1 or 0, and count
            // == 1 turns it back into a boolean. Only items whose button status is DOWNLOAD are
            // changed.
            final int count = MGContentsManager.runContentsListWrite(new MGContentsManager$ContentsListOperationRunner() {
                @Override
                public int run(final List contentsList) {
                    boolean anyItemUpdated = false;
                    for (final Object nextItem : contentsList)
                    {

                        final MGOnlineContentsListItem contentsItem = (MGOnlineContentsListItem)nextItem;
                        final ContentsListStatus$ButtonStatus status = contentsItem.getButtonStatus();
                        if (status == ContentsListStatus$ButtonStatus.DOWNLOAD)
                        {
                            if (contentsItem.getContentsStatus() == ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING)
                            {
                                contentsItem.refreshStatus();
                            }
                            else
                            {
                                contentsItem.resetStatus();
                            }
                            anyItemUpdated = true;
                        }
                    }
                    return anyItemUpdated ? 1 : 0;
                }
            });
            activeFlag = (count == 1);
        }

        return activeFlag;
    }

    /**
     * Returns false for a null or empty list. Entries with a null content id, or with no online
     * item for their id (which is logged), are skipped. The first entry whose item passes
     * isContentsDownloading returns true.
     */
    static boolean isAnyContentDownloading(final List indexes)
    {
        if (indexes == null || indexes.isEmpty())
        {
            return false;
        }

        for (final StoreListViewAdapter.ContentIdWithIndex nextIndex : (List<StoreListViewAdapter.ContentIdWithIndex>)indexes)
        {
            final String contentsId = nextIndex.getContentsId();
            if (contentsId == null)
            {
                continue;
            }

            final MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
            if (item == null)
            {
                Log.w("PUBLIS", "StoreUtils#isContentsDownloading MGOnlineContentsListItem is null. cid = " + contentsId);
                continue;
            }

            if (isContentsDownloading(item))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same skipping rules as isAnyContentDownloading, but only DOWNLOAD_WAITING counts.
     * That status is not in isContentsDownloading's set, so a waiting item is found here and not
     * there unless it is also new.
     */
    static boolean isAnyContentWaiting(final List indexes)
    {
        if (indexes == null || indexes.isEmpty())
        {
            return false;
        }

        for (final StoreListViewAdapter.ContentIdWithIndex nextIndex : (List<StoreListViewAdapter.ContentIdWithIndex>)indexes)
        {
            final String contentsId = nextIndex.getContentsId();
            if (contentsId == null)
            {
                continue;
            }

            final MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
            if (item == null)
            {
                Log.w("PUBLIS", "StoreUtils#isContentsDownloadWaiting MGOnlineContentsListItem is null. cid = " + contentsId);
                continue;
            }

            if (item.getContentsStatus() == ContentsListStatus$ContentsStatus.DOWNLOAD_WAITING)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the list's contents with one non-clickable row showing the message. When list is
     * null, a new full-size ListView with fast scroll is built and configured instead.
     */
    public static void showMessageInList(final Context context, final ListView list, final String message)
    {
        ListView listView = list;
        if (listView == null)
        {
            listView = new ListView(context);
            listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listView.setFastScrollEnabled(true);
        }
        // A one-element array gives the adapter exactly one row.
        final String[] tiempty = {""};
        tiempty[0] = message;
        final ArrayAdapter aa = new ArrayAdapter(context, 2130903170, tiempty)
        {
            @Override
            public final View getView (final int position, final View convertView, final ViewGroup parent) {
                // The row is recoloured after the default view is built or reused from
                // convertView, so a recycled row also ends up with the right background.
                final View view = super.getView(position, convertView, parent);
                view.setBackgroundColor(context.getResources().getColor(2131165202));
                return view;
            }
        };
        listView.setAdapter(aa);
        listView.setDividerHeight(0);  //区切り線削除
        listView.setEnabled(false);     // 表示用のリストデータクリックさせないようにする
        // Focus is also disabled, so the single row cannot be selected by keyboard or D-pad
        // navigation.
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
    }

    public static void startViewer(final Context context,
                                   final MGOnlineContentsListItem item,
                                   final MGDatabaseManager mgDatabaseManager,
                                   final MGContentsManager mgContentsManager,
                                   final SyncManager syncManager,
                                   final boolean isStreaming)
    {
        Log.i("PUBLIS",  ">>>>>>>>StoreUtils::startViewer start");

        // Java monitors are reentrant, so isViewerRunning and setViewerRunning can lock viewerLock
        // again inside this block without deadlock. The check and the set happen under one hold,
        // so two callers cannot both launch.
        synchronized(viewerLock)
        {
            // ビューワーの多重起動を防ぐ
            if (isViewerRunning())
            {
                Log.e("PUBLIS", "StoreUtils::startViewer skip starting viewer");
                return;
            }

            // getExtras() is written to directly, so it must return a non-null Bundle. The
            // isStreaming argument is stored under "isLookInside", while "IsStreaming" is set to
            // false on this path.
            final Bundle extras = item.getExtras();
            extras.putBoolean("isLookInside", isStreaming);
            extras.putBoolean("IsStreaming", false);
            ViewerStarter.startViewer(context, item, mgDatabaseManager, mgContentsManager, syncManager);

            // Clearing the current item unpauses any item that a streaming start was holding back.
            setCurrentItem(null);

            setViewerRunning(true);
            scheduleViewerReset();
        }
    }

    /**
     * Launches the viewer in streaming mode. If the contents' info file is missing and the
     * database has no record of them, the item is held as the current item instead. Both outcomes
     * set the viewer-running flag.
     */
    public static void startViewerStreaming(final Context context,
                                            final MGOnlineContentsListItem item,
                                            final MGDatabaseManager dbMgr,
                                            final boolean isStreaming,
                                            final MGFileManager fileManager,
                                            final MGPurchaseContentsManager purchaseContentsManager,
                                            final SyncManager syncManager)
    {
        Log.i("PUBLIS", "StoreUtils::startViewerStreaming start");

        synchronized(viewerLock)
        {
            // A null item, a null file manager or a viewer already running returns at once,
            // without touching the item or the flag.
            if (item == null
                    || fileManager == null
                    || isViewerRunning())
            {
                Log.e("PUBLIS", ">>>>>>>StoreUtils::startViewerStreaming skip start viewer");
                return;
            }

            // The check is relative to the contents id. For example, contentsId "A1" checks
            // "A1/info_1_0_0.json" where the separator is '/'.
            if (!MGFileManager.fileExists(item.contentsId + File.separatorChar + "info_1_0_0.json"))
            {
                // ライブラリに未登録の場合は現在のアイテムとして保持しておく
                if (dbMgr.getContentsInfo(item.contentsId) == null)
                {
                    // setCurrentItem keeps any item already held, so if another item is held this
                    // call changes nothing.
                    setCurrentItem (item);
                }
                else
                {
                    final Bundle extras = item.getExtras();
                    extras.putBoolean("isLookInside", isStreaming);
                    extras.putBoolean("IsStreaming", true);
                    ViewerStarter.startViewer(context, item, dbMgr, purchaseContentsManager, syncManager);
                    // Extras are cleared after the launch so this launch's flags do not carry over
                    // to the next use of the item.
                    item.setExtras(null);
                    setCurrentItem(null);
                    purchaseContentsManager.isDownloadRequested(item.contentsId);
                }

                // The running flag is set even when the item is only held and no viewer starts,
                // which blocks other starts for about a second.
                setViewerRunning(true);
                scheduleViewerReset();

                return;
            }

            final Bundle extras = item.getExtras();
            extras.putBoolean("isLookInside", isStreaming);
            extras.putBoolean("IsStreaming", true);
            ViewerStarter.startViewer(context, item, dbMgr, purchaseContentsManager, syncManager);
            item.setExtras(null);
            setCurrentItem(null);

            purchaseContentsManager.isDownloadRequested(item.contentsId);

            setViewerRunning(true);
            scheduleViewerReset();
        }
    }

    /**
     * The look-inside button is shown only for items where isDownloaded() is true; otherwise it is
     * made INVISIBLE, which keeps its layout space. Its styling follows the secondary button
     * status.
     */
    static void updateLookInsideButton(final Context context, final Button button, final MGOnlineContentsListItem item)
    {
        if (item.isDownloaded())
        {
            StoreConfig.isStoreEnabled();
            final ButtonType buttonType = ButtonType.LOOKINSIDE;
            switch (item.getSecondaryButtonStatus())
            {
                case NORMAL:
                    button.setText(context.getString(2131230927));
                    button.setBackgroundResource(2130837632);

                    // In the NORMAL state the text colour follows the computed enabled state,
                    // giving one colour when enabled and another when disabled.
                    final boolean isButtonEnabled = isButtonEnabled(item, buttonType);
                    setButtonEnabled(button, isButtonEnabled);
                    if (isButtonEnabled)
                    {
                        button.setTextColor(context.getResources().getColor(2131165207));
                    }
                    else
                    {
                        button.setTextColor(context.getResources().getColor(2131165208));
                    }

                    button.setTextSize(14);

                    break;
                case READ:
                    setReadButton(context, button, item);
                    break;
                case DOWNLAODING:
                    setDownloadingButton(context, button, item, buttonType);
                    break;
                case WAITING:
                    setWaitingButton(context, button, item, buttonType);
                    break;
                default:
                    break;
            }
            // The button is made visible for every secondary status, including the default case,
            // which leaves its label and styling unchanged.
            button.setVisibility(View.VISIBLE);
        }
        else
        {
            // 未ダウンロードコンテンツの場合はボタンが非表示
            button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The result is negated: a status match means disabled. The PRICE set includes
     * PURCHASED_AND_DOWNLOADED, LOOKINSIDE_DOWNLOAD_QUEUING and CONTENTS_PROGRESSIVE_DOWNLOADING.
     * The LOOKINSIDE set instead includes DOWNLOAD_WAITING, CONTENTS_DOWNLOAD_QUEUING and
     * PURCHASED_AND_NODOWNLOADED.
     */
    private static boolean isButtonEnabled(final MGOnlineContentsListItem item, final ButtonType type)
    {
        if (type == ButtonType.PRICE)
        {
            return !item.checkBoolean(new MGOnlineContentsListItem$ContentsStatusCheckable() {
                @Override
                public boolean matches(final MGOnlineContentsListItem item)
                {
                    // The matcher reads status from its own parameter, which shadows the outer
                    // item. Example: DOWNLOAD_WAITING leaves the price button enabled but disables
                    // the look-inside button.
                    final ContentsListStatus$ContentsStatus status = item.getContentsStatus();

                    return status == ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOADING
                            || status == ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING
                            || status == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADING
                            || status == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING
                            || status == ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED
                            || status == ContentsListStatus$ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING
                            || status == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING;
                }});
        }
        else
        {
            return !item.checkBoolean(new MGOnlineContentsListItem$ContentsStatusCheckable() {
                @Override
                public boolean matches(final MGOnlineContentsListItem item)
                {
                    final ContentsListStatus$ContentsStatus status = item.getContentsStatus();
                    return status == ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOADING
                            || status == ContentsListStatus$ContentsStatus.DOWNLOAD_WAITING
                            || status == ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING
                            || status == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADING
                            || status == ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOAD_QUEUING
                            || status == ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED
                            || status == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING;
                }});
        }
    }

    /**
     * The background must already be set, because its alpha is changed directly. An alpha of 100
     * out of 255 shows the disabled button at about 39% opacity; 255 is fully opaque.
     */
    private static void setButtonEnabled(final Button button, final boolean enabled)
    {
        if (enabled)
        {
            button.getBackground().setAlpha(255);
            button.setEnabled(true);
        }
        else
        {
            // 無効時は背景を半透明にする
            button.getBackground().setAlpha(100);
            button.setEnabled(false);
        }
    }

    /**
     * Each known type gets its own icon, and any other value gets the comic icon. Switching on a
     * null enum throws NullPointerException, so contentsType must be non-null.
     */
    public static void setContentsTypeIcon(final ImageView iconView, final MGOnlineContentsListItem$ContentsType contentsType)
    {
        switch(contentsType)
        {
            case comic:
                iconView.setImageResource(2130837553);
                break;
            case novel:
                iconView.setImageResource(2130837557);
                break;
            case bunko:
                iconView.setImageResource(2130837550);
                break;
            case magazine:
                iconView.setImageResource(2130837555);
                break;
            case wallpaper:
                iconView.setImageResource(2130837560);
                break;
            case bulk_buying :
                iconView.setImageResource(2130837548);
                break;
            default:
                iconView.setImageResource(2130837553);
                break;
        }
    }

    /**
     * Gives the same icon as setContentsTypeIcon for every type.
     */
    public static void setDetailContentsIcon(final ImageView iconView, final MGOnlineContentsListItem$ContentsType contentsType) {
        final ScreenType screenType = ScreenType.SCREEN_TYPE_DETAIL;
        setContentsTypeIcon(iconView, contentsType);
    }

    public static void setCurrentItem(final MGOnlineContentsListItem item)
    {
        // Example: set(A) stores and pauses A; set(B) then changes nothing, and B is not paused;
        // set(null) unpauses A and clears the slot, after which set(B) stores B.
        synchronized(itemLock)
        {
            if (item != null)
            {
                // 既に保持しているアイテムがある場合は置き換えない
                if (currentItem == null)
                {
                    item.setPaused(true);
                    currentItem = item;
                }
            }
            else
            {
                if (currentItem != null)
                {
                    currentItem.setPaused(false);
                }
                currentItem = item;
            }
        }
    }

    /**
     * A new item counts as downloading whatever its status. Otherwise seven statuses count:
     * queued, active, progressive or notify-waiting for full contents, and active, progressive or
     * notify-waiting for look-inside.
     */
    static boolean isContentsDownloading(final MGOnlineContentsListItem item)
    {
        if (item.isNew())
        {
            return true;
        }

        return item.checkBoolean(new MGOnlineContentsListItem$ContentsStatusCheckable() {
            @Override
            public boolean matches(final MGOnlineContentsListItem item)
            {
                final ContentsListStatus$ContentsStatus status = item.getContentsStatus();

                switch(status)
                {
                    // LOOKINSIDE_DOWNLOAD_QUEUING and DOWNLOAD_WAITING are not in this set, so
                    // items in those states do not count as downloading here.
                    case CONTENTS_DOWNLOAD_QUEUING:
                    case CONTENTS_DOWNLOADING:
                    case CONTENTS_PROGRESSIVE_DOWNLOADING:
                    case DOWNLOAD_NOTIFY_WAITING:
                    case LOOKINSIDE_DOWNLOADING:
                    case LOOKINSIDE_PROGRESSIVE_DOWNLOADING:
                    case LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING:
                        return  true;
                    default:
                        return  false;
                }
            }
        });
    }

    /**
     * Works like getSearchComparator, but over StoreConfig.searchIndexPairs. The fallback is the
     * index item title comparator.
     */
    static Comparator getIndexComparator(final SearchView$SearchType searchType)
    {
        for (final Pair nextPair : (ArrayList<Pair>)StoreConfig.searchIndexPairs)
        {
            if (((SearchView$SearchType)nextPair.first).equals(searchType))
            {
                return (Comparator)nextPair.second;
            }
        }

        return SearchView$IndexContentsItem.titleComparator;
    }

    /**
     * These are the same two keys that startContentsDownload checks with isDownloadAlerted before
     * its one-time confirmation dialog, and that it marks when it shows that dialog.
     */
    public static void resetDisplayFlags(final MGDatabaseManager dbManager)
    {
        dbManager.markDownloadAlerted("novel");
        dbManager.markDownloadAlerted("comic");
    }

    /**
     * ビューワーの多重起動を防ぐためのフラグを設定する
     *
     * @param status ビューワー起動中か否か
     */
    private static void setViewerRunning(final boolean status)
    {
        // Reentrant when called from inside startViewer's or startViewerStreaming's synchronized
        // block. When called from the main-thread reset, it waits for any launch in progress to
        // finish.
        synchronized(viewerLock)
        {
            viewerRunning = status;
        }
    }

    private static boolean isViewerRunning()
    {
        boolean status;
        synchronized(viewerLock)
        {
            status = viewerRunning;
        }
        return status;
    }

    /**
     * Passes checkContentFlag as false. doActionWithOptions uses this to re-dispatch itself after
     * selectContent succeeds.
     */
    private static boolean doAction(final Context context,
                                    final MGOnlineContentsListItem item,
                                    final MGPurchaseContentsManager purchaseContentsManager,
                                    final MGDatabaseManager dbManager,
                                    final SyncManager syncManager,
                                    final ContentsListStatus$DoActionType actionType,
                                    final MGTaskManager$ConnectionNotifyListener listener,
                                    final boolean priceFlag,
                                    final boolean downloadFlag,
                                    final boolean purchaseFlag,
                                    final boolean viewerFlag,
                                    final MGFileManager fileManager,
                                    final MGContentsManager$MGLicense license,
                                    final boolean checkOrder)
    {
        return doActionWithOptions(context, item, purchaseContentsManager, dbManager, syncManager, actionType, listener, priceFlag, downloadFlag, purchaseFlag, viewerFlag, fileManager, license, false, checkOrder);
    }

    /**
     * Chooses the purchase-manager call from actionType. In SELECT_CONTENTS, a successful select
     * can re-dispatch as START_VIEWER_STREAMING or as the item's next action. ret keeps the select
     * result, and the nested dispatch's result is not used.
     */
    private static boolean doActionWithOptions(final Context context,
                                               final MGOnlineContentsListItem item,
                                               final MGPurchaseContentsManager purchaseContentsManager,
                                               final MGDatabaseManager dbManager,
                                               final SyncManager syncManager,
                                               final ContentsListStatus$DoActionType actionType,
                                               final MGTaskManager$ConnectionNotifyListener listener,
                                               final boolean priceFlag,
                                               final boolean downloadFlag,
                                               final boolean purchaseFlag,
                                               final boolean viewerFlag,
                                               final MGFileManager fileManager,
                                               final MGContentsManager$MGLicense license,
                                               final boolean checkContentFlag,
                                               final boolean checkOrder)
    {
        boolean ret = true;
        switch(actionType)
        {
            case SELECT_CONTENTS:
                Log.i("PUBLIS", "StoreUtils::doAction start selectContets");
                // True only when purchaseFlag is set and the item is neither fully downloaded nor
                // free. Example: purchaseFlag true on a paid, undownloaded item routes to
                // purchaseContents, and the method then returns false.
                final boolean contentsDownloadedFlag = isActionAllowed(item, purchaseFlag);
                // Passed to selectContent; it is true only when purchaseFlag is set and a
                // look-inside download is queued or progressive.
                final boolean isContentsDownloading =
                        purchaseFlag && item.isLookinsideQueuedOrProgressive();
                if (item.getContentsType() == MGOnlineContentsListItem$ContentsType.bulk_buying)
                {
                    purchaseContentsManager.startPurchaseDownload(
                            context,
                            item,
                            listener,
                            priceFlag,
                            downloadFlag,
                            false,
                            new MGPurchaseContentsManager$OnCheckOrderNotifyListener() {
                                @Override
                                public boolean onCheckOrderResult(final int result, final MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType type, final List subContents)
                                {
                                    boolean ret = false;

                                    // Only result values 0 and 6 are acted on; every other result
                                    // returns false. For result 6, this same listener is passed
                                    // on, so the retried purchase reports back through the same
                                    // handler.
                                    if (type == MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType.PUBLIS_CHECK_ORDER)
                                    {
                                        if (result == 0)
                                        {
                                            showOrderCheckDialog(context, item, purchaseContentsManager, dbManager, fileManager, syncManager,
                                                    listener, priceFlag, downloadFlag);
                                            ret = true;
                                        }
                                        else if (result == 6)
                                        {
                                            showSubContentsDialog(context, item, purchaseContentsManager, listener, priceFlag,
                                                    downloadFlag, this, subContents);
                                            ret = true;
                                        }
                                    }
                                    else if (type == MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType.BILLING)
                                    {
                                        if (result == 0)
                                        {
                                            showOrderCheckDialog(context, item, purchaseContentsManager, dbManager, fileManager, syncManager,
                                                    listener, priceFlag, downloadFlag);
                                            ret = true;
                                        }
                                    }

                                    return ret;
                                }
                            });
                    ret = true;
                }
                else if (contentsDownloadedFlag)
                {
                    purchaseContentsManager.purchaseContents(context, item, listener, priceFlag, downloadFlag);
                    ret = false;
                }
                else
                {
                    ret = purchaseContentsManager.selectContent(item, listener, priceFlag, downloadFlag, isContentsDownloading, license, checkContentFlag, checkOrder);

                    if (ret)
                    {
                        if (purchaseContentsManager.isDelayEvaluationTarget(item))
                        {
                            // Delay-evaluation targets skip the status event and go straight to
                            // streaming, with purchaseFlag forced true.
                            doAction(context, item, purchaseContentsManager, dbManager, syncManager, ContentsListStatus$DoActionType.START_VIEWER_STREAMING, listener, priceFlag, downloadFlag, true, viewerFlag, fileManager, license, checkOrder);
                        }
                        else
                        {
                            // The RECEIVE_DOWNLOADED event moves the item on, and its new
                            // getDoActionType() chooses the nested dispatch.
                            item.applyActionEvent(ContentsListStatus$ActionEventType.RECEIVE_DOWNLOADED);
                            doAction(context, item, purchaseContentsManager, dbManager, syncManager, item.getDoActionType(), listener, priceFlag, downloadFlag, purchaseFlag, viewerFlag, fileManager, license, checkOrder);
                        }
                    }
                }
                break;
            case START_VIEWER:
                Log.i("PUBLIS", "StoreUtils::doAction start startViewer");
                // A failed select leaves the viewer closed and moves the item back to a waiting or
                // downloading status. This happens only when it was purchased-and-downloaded or
                // look-inside-downloaded; otherwise its status is kept.
                ret = purchaseContentsManager.selectContent(item, listener, priceFlag, downloadFlag, false, license, checkContentFlag, checkOrder);
                if (ret)
                {
                    if (viewerFlag)
                    {
                        // The look-inside-downloaded state of the item is passed as the
                        // isStreaming argument.
                        startViewer(context, item, dbManager, purchaseContentsManager, syncManager, item.isLookinsideDownloaded());
                    }
                }
                else
                {
                    if (item.isPurchasedAndDownloaded() )
                    {
                        item.setContentsStatus(ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
                    }
                    else if(item.isLookinsideDownloaded())
                    {
                        item.setContentsStatus(ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADING);
                    }
                }
                break;
            case START_VIEWER_STREAMING:
                Log.i("PUBLIS", "StoreUtils::doAction start startViewerStreaming");
                // This branch returns true even when viewerFlag is false or startViewerStreaming
                // skips the launch.
                ret = true;
                if (viewerFlag)
                {
                    startViewerStreaming(context, item, dbManager, item.isLookinsideDownloading(), fileManager, purchaseContentsManager, syncManager);
                }
                break;
            default:
                // An unknown action type only logs, and returns the initial true.
                Log.e("PUBLIS", "StoreUtils::doAction action=default!! status=" + item.getContentsStatus() + "doAction=" + item.getDoActionType());
                break;
        }
        Log.i("PUBLIS", String.format("StoreUtils.doAction ret=%s", ret ? "true" : "false"));
        return ret;
    }

    /**
     * Shows a yes/no dialog whose answer controls a background batch download.
     * startPurchaseDownload and requestSync come after the dialog call rather than inside its
     * callback, so they run whatever the user answers.
     */
    private static void showOrderCheckDialog(
            final Context context,
            final MGOnlineContentsListItem item,
            final MGPurchaseContentsManager purchaseContentsManager,
            final MGDatabaseManager dbManager,
            final MGFileManager fileManager,
            final SyncManager syncManager,
            final MGTaskManager$ConnectionNotifyListener listener,
            final boolean priceFlag,
            final boolean downloadFlag)
    {
        MGDialogManager.showTwinButtonDialog(context,
                context.getResources().getString(2131231661),
                context.getResources().getString(2131231663),
                context.getResources().getString(2131231662),
                new MGDialogManager.TwinBtnAlertDlgListener() {
            @Override
            public void onResult(final boolean yesFlag)
            {
                if (yesFlag)
                {
                    // AsyncTask runs doInBackground on a worker thread and onPostExecute on the UI
                    // thread. The progress dialog is shown before the task starts and dismissed in
                    // onPostExecute.
                    final ProgressDialog dialog = MGDialogManager.createProgressDialog(context, "", false, null);
                    dialog.show();
                    AsyncTask<Void, Void, Void> at = new AsyncTask<Void,Void,Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // Lowering the worker's priority keeps the UI thread responsive while
                            // many items start downloading.
                            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

                            // The item's tags are turned into content items, and only those that
                            // pass the fixed status mask are downloaded.
                            final List<MGOnlineContentsListItem> itemList = (ArrayList<MGOnlineContentsListItem>) purchaseContentsManager.toContentsItems(Arrays.asList(item.getTagsOrEmpty()));
                            for (final MGOnlineContentsListItem nextItem : itemList)
                            {
                                if (nextItem.matchesStatusMask(544))
                                {
                                    // This overload call gives priceFlag from the item's purchase
                                    // state. purchaseFlag, viewerFlag, contentsFlag,
                                    // rateDialogFlag and notifyFlag are false, so the one-time
                                    // dialog is skipped. show is true, and with no result
                                    // listener, any result is only logged.
                                    startContentsDownload(context,
                                            nextItem,
                                            purchaseContentsManager,
                                            dbManager,
                                            syncManager,
                                            listener,
                                            MGPurchaseContentsManager.isPurchased(nextItem.contentsId),
                                            downloadFlag,
                                            false,
                                            false,
                                            fileManager,
                                            null,
                                            false,
                                            false,
                                            true,
                                            false);
                                }
                            }
                            // ProgressDialogが短時間で表示消去されないように少し待つ
                            SystemClock.sleep(500);
                            return null;
                        }
                        @Override
                        protected void onPostExecute(final Void result) {
                            // Dismisses only while the dialog is still showing, so a dialog
                            // already closed elsewhere is left alone.
                            if (!(dialog == null || !dialog.isShowing())) {
                                dialog.dismiss();
                            }

                        }
                    };
                    at.execute();
                }
                // Runs for both answers. On yes it runs right after execute() returns, not after
                // the background downloads finish.
                item.resetToOriginalStatus();
            }
        });

        purchaseContentsManager.startPurchaseDownload(
                context,
                item,
                listener,
                priceFlag,
                downloadFlag,
                false,
                new MGPurchaseContentsManager$OnCheckOrderNotifyListener() {
                    // The callback accepts every result by returning true and opens no further
                    // dialogs.
                    @Override
                    public boolean onCheckOrderResult(final int result, final MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType type, final List subcontents)
                    {
                        return true;
                    }
                });
        syncManager.requestSync(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND);
    }

    private static void showSubContentsDialog(
            final Context context,
            final MGOnlineContentsListItem item,
            final MGPurchaseContentsManager purchaseContentsManager,
            final MGTaskManager$ConnectionNotifyListener listener,
            final boolean priceFlag,
            final boolean downloadFlag,
            final MGPurchaseContentsManager$OnCheckOrderNotifyListener orderNotifyListener,
            final List subContents)
    {
        // The message is a header followed by one line per sub content, made of a prefix string
        // and the sub content's name. Example: names X and Y give header, newline, prefix+X,
        // newline, prefix+Y. subContents must be non-null, and its elements must be SubContent
        // objects.
        final StringBuilder text = new StringBuilder();
        text.append(context.getResources().getString(2131231659));
        for (final MGTaskManager$ConnectionNotifyListener$SubContent nextContent : (List<MGTaskManager$ConnectionNotifyListener$SubContent>)subContents)
        {
            text.append("\n");
            text.append(context.getResources().getString(2131231660));
            text.append(nextContent.contentName);
        }
        MGDialogManager.showTwinButtonDialog(context,
                new String(text),
                context.getResources().getString(2131231561),
                context.getResources().getString(2131231562),
                new MGDialogManager.TwinBtnAlertDlgListener() {
            @Override
            public void onResult(final boolean yesFlag)
            {
                if (yesFlag)
                {
                    // The retry passes true where the first attempt passed false, and reuses the
                    // caller's order listener so the next result goes through the same handler.
                    purchaseContentsManager.startPurchaseDownload(
                            context,
                            item,
                            listener,
                            priceFlag,
                            downloadFlag,
                            true,
                            orderNotifyListener);
                }
                else
                {
                    item.resetToOriginalStatus();
                }
            }
        });
    }

    /**
     * Returns true only when downloadFlag is set and the item is paid and not fully downloaded.
     * Examples: a free item gives false; a paid item with a completed download gives false; a
     * paid, undownloaded item with downloadFlag true gives true.
     */
    private static boolean isActionAllowed(final MGOnlineContentsListItem item, final boolean downloadFlag)
    {
        final boolean contentsDownloadedFlag =
                downloadFlag && (!item.isDownloadComplete() && !item.isFree());
        return contentsDownloadedFlag;
    }

    private static boolean isComicOrMagazine(final MGOnlineContentsListItem$ContentsType type)
    {
        // Comic and magazine share the "comic" alert key. Every other type, including bunko and
        // wallpaper, uses "novel".
        switch(type) {
            case comic:
            case magazine:
                return true;
            default:
                return false;
        }
    }

    public static boolean startLookInside(final Context context,
                                          final MGOnlineContentsListItem item,
                                          final MGPurchaseContentsManager purchaseContentsManager,
                                          final MGDatabaseManager dbManager,
                                          final SyncManager syncManager,
                                          final MGTaskManager$ConnectionNotifyListener listener,
                                          final boolean priceFlag,
                                          final boolean downloadFlag,
                                          final MGFileManager fileManager)
    {
        boolean ret = false;
        // Items already checked return true without any action or status change.
        if (item.isChecked())
        {
            ret = true;
        }
        else
        {
            MGContentsManager$MGLicense tmpLicense = null;
            // When a delayed evaluation is pending, the stored license is loaded first so the
            // item's status can reflect it before the button event is applied.
            if (purchaseContentsManager.hasPendingDelayEvaluation(item, priceFlag)) {
                tmpLicense = purchaseContentsManager.loadLicenseForCurrent(item.contentsId, MGContentsManager$LoadLicenseSortMode.SORT_FULL);

                // キーを持たないライセンスは破棄して未取得扱いにする
                if (tmpLicense != null && tmpLicense.contentsId == null)
                {
                    purchaseContentsManager.deleteLicenseFile(item.contentsId);
                    tmpLicense = null;
                }

                // ライセンスがあればステータスに反映する
                if (tmpLicense != null)
                {
                    // A null file manager discards the license, so the dispatch below goes ahead
                    // with no license.
                    if (fileManager == null) {
                        tmpLicense = null;
                    } else if (purchaseContentsManager.checkLicenseFiles(tmpLicense, fileManager)) {
                        item.setContentsStatus(ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADED);
                    } else {
                        // A count of -1 is turned into 0 before the priority check. Example:
                        // getLicenseCount returns -1, and isValidPriority is asked about 0.
                        int contentState = MGContentsManager.getLicenseCount(tmpLicense);
                        if (contentState == -1) {
                            contentState = 0;
                        }
                        // The status is set only when it is not already progressive, so an item
                        // that is already progressive is not set again.
                        if (MGPurchaseContentsManager.isValidPriority(contentState)
                                && item.getContentsStatus() != ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
                            item.setContentsStatus(ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING);
                        }
                    }
                }
            }

            item.applyActionEvent(ContentsListStatus$ActionEventType.PUSH_LOOK_INSIDE_BUTTON);

            // Dispatches with purchaseFlag false, viewerFlag true, checkContentFlag true and
            // checkOrder false, passing whatever license survived the checks (possibly null).
            ret = doActionWithOptions(context, item, purchaseContentsManager, dbManager, syncManager, item.getDoActionType(), listener, priceFlag, downloadFlag, false, true, fileManager, tmpLicense, true, false);
        }
        return ret;
    }

    public static boolean startContentsDownload(final Context context,
                                                final MGOnlineContentsListItem item,
                                                final MGPurchaseContentsManager purchaseContentsManager,
                                                final MGDatabaseManager dbManager,
                                                final SyncManager syncManager,
                                                final MGTaskManager$ConnectionNotifyListener listener,
                                                final boolean priceFlag,
                                                final boolean downloadFlag,
                                                final boolean purchaseFlag,
                                                final MGFileManager fileManager,
                                                final StartDownloadResultListener resultListener)
    {
        // Uses viewerFlag true, contentsFlag false, rateDialogFlag true, show true and notifyFlag
        // false, so the one-time confirmation dialog may appear.
        return startContentsDownload(context, item, purchaseContentsManager, dbManager, syncManager, listener, priceFlag,
                downloadFlag, purchaseFlag, true, fileManager, resultListener, false, true, true, false);
    }

    public static boolean startContentsDownload(final Context context,
                                                final MGOnlineContentsListItem item,
                                                final MGPurchaseContentsManager purchaseContentsManager,
                                                final MGDatabaseManager dbManager,
                                                final SyncManager syncManager,
                                                final MGTaskManager$ConnectionNotifyListener listener,
                                                final boolean priceFlag,
                                                final boolean downloadFlag,
                                                final boolean purchaseFlag,
                                                final boolean viewerFlag,
                                                final MGFileManager fileManager,
                                                final StartDownloadResultListener resultListener,
                                                final boolean contentsFlag,
                                                final boolean rateDialogFlag,
                                                final boolean show,
                                                final boolean notifyFlag)
    {
        boolean ret = false;
        // Items already checked return true without dialogs, status changes or results sent.
        if (item.isChecked())
        {
            ret = true;
        }
        else
        {
            // Visibility is set before any branch, so it applies even when a dialog delays the
            // download.
            item.setVisible(show);

            final String contentsLicenseKey = context.getResources().getString(2131231665);
            // matches is true when the status is none of the eight listed, so after the negation
            // the flag is set only when rateDialogFlag is true and the status is one of them.
            final boolean flag = rateDialogFlag && !item.checkBoolean(new MGOnlineContentsListItem$ContentsStatusCheckable() {
                @Override
                public boolean matches(final MGOnlineContentsListItem item)
                {
                    final ContentsListStatus$ContentsStatus status = item.getContentsStatus();

                    return status != ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED
                            && status != ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED
                            && status != ContentsListStatus$ContentsStatus.DOWNLOAD_WAITING
                            && status != ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING
                            && status != ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADING
                            && status != ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADED
                            && status != ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING
                            && status != ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING;
                }
            });


            // 種別ごとに一度だけダウンロード確認ダイアログを表示する
            if (flag && !dbManager.isDownloadAlerted(isComicOrMagazine(item.getContentsType()) ? "comic" : "novel"))
            {
                // The status is held at notify-waiting while the dialog is open, unless a
                // progressive look-inside stream is running.
                if (item.getContentsStatus() != ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
                    item.setContentsStatus(ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(context);

                if (isComicOrMagazine(item.getContentsType()))
                {
                    builder.setMessage(context.getResources().getString(2131231534));
                    // The alert is marked when the dialog is shown, not when it is answered, so
                    // declining still stops it from appearing again for that kind.
                    dbManager.markDownloadAlerted("comic");
                }
                else
                {
                    builder.setMessage(context.getResources().getString(2131231533));
                    dbManager.markDownloadAlerted("novel");
                }

                builder.setPositiveButton(
                    context.getResources().getString(2131231021),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final  int which) {
                            // The retry passes rateDialogFlag false so this dialog is not shown
                            // again. A false result is not forwarded here, because the download
                            // branch already sends its own failure result.
                            boolean startDownload = startContentsDownload(context, item, purchaseContentsManager, dbManager, syncManager,
                                    listener, priceFlag, downloadFlag, purchaseFlag, viewerFlag, fileManager, resultListener, contentsFlag,
                                    false, show, notifyFlag);
                            if (startDownload) {
                                sendDownloadResult(resultListener, item, startDownload);
                            }
                        }
                    });
                builder.setNegativeButton(
                        context.getResources().getString(2131231022),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                // Declining restores the earlier state (a refresh for look-inside
                                // downloads, a reset otherwise) and reports code 2 directly on the
                                // dialog's thread.
                                if (item.isLookinsideDownloading()) {
                                    item.refreshStatus();
                                } else {
                                    item.resetToOriginalStatus();
                                }
                                if (resultListener != null) {
                                    resultListener.onDownloadResult(2, item);
                                }
                            }
                        });
                // The dialog cannot be dismissed by touching outside it. Key presses go to
                // shouldConsumeKey, which decides whether the dialog eats them.
                builder.setCancelable(false);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
                        return MGDialogManager.shouldConsumeKey(keyCode);
                    }
                });
                // Returns false right away; the real outcome arrives later through the dialog
                // buttons and resultListener.
                MGDialogManager.registerDialog(builder.show(), context);
                ret = false;
            }
            else if ((item.getContentsType() == MGOnlineContentsListItem$ContentsType.bulk_buying
                    && dbManager.getPreference(contentsLicenseKey) == null)
                    || ((dbManager.getPreference(contentsLicenseKey) != null)
                    && !(dbManager.getPreference(contentsLicenseKey).equals("TRUE"))))
            {
                    // The dialog appears when a bulk_buying item has no stored preference, or when
                    // any item's stored preference is something other than "TRUE". Example: a
                    // comic with no preference skips straight to downloading.
                    MGDialogManager.showTwinButtonDialogWithCancel(
                        context,
                        context.getResources().getString(2131231664),
                        context.getResources().getString(2131231561),
                        context.getResources().getString(2131231562),
                        false,
                        new MGDialogManager.TwinBtnAlertDlgListenerWithCancel() {
                            // Cancelling leaves the item's status as it is and sends no result.
                            @Override
                            public void onCancel()
                            {
                            }

                            @Override
                            public void onResult(final boolean yesFlag)
                            {
                                if (yesFlag)
                                {
                                    boolean startDownload = startContentsDownload(context, item, purchaseContentsManager, dbManager, syncManager,
                                            listener, priceFlag, downloadFlag, purchaseFlag, viewerFlag, fileManager, resultListener, contentsFlag,
                                            false, show, notifyFlag);
                                    if (startDownload) {
                                        sendDownloadResult(resultListener, item, startDownload);
                                    }
                                } else {
                                    item.resetToOriginalStatus();
                                    if (resultListener != null) {
                                        resultListener.onDownloadResult(2, item);
                                    }
                                }
                            }
                        });
                    // Writing "TRUE" right after showing the dialog stops this branch from running
                    // again while the preference stays "TRUE".
                    dbManager.setPreference(contentsLicenseKey, "TRUE");
                ret = false;
            }
            else
            {
                // This branch is the actual download start, reached when neither confirmation
                // dialog applies.
                purchaseContentsManager.setDownloadWaitingIfNeeded(item, priceFlag);

                // ライセンスを取得
                MGContentsManager$MGLicense tmpLicense = null;
                if (purchaseContentsManager.isUnregisteredDelayTarget(item, priceFlag)) {
                    Log.i("PUBLIS", "startContentsDownload::load license.");
                    // A license is loaded only for unregistered delay targets. If it carries a
                    // contentsId, it is deleted and dropped; if no file manager is available, it
                    // is also dropped.
                    tmpLicense = purchaseContentsManager.loadLicenseForCurrent(item.contentsId, MGContentsManager$LoadLicenseSortMode.SORT_MINIMAL);
                    if (tmpLicense != null && tmpLicense.contentsId != null) {
                        purchaseContentsManager.deleteLicenseFile(item.contentsId);
                        tmpLicense = null;
                    }
                    if (tmpLicense != null) {
                        if (fileManager == null) {
                            tmpLicense = null;
                        } else {
                            purchaseContentsManager.checkLicenseFiles(tmpLicense, fileManager);
                        }
                    }
                }

                // The event is applied again if the item is still in the download-button state
                // afterwards. That second push moves it further before getDoActionType() is read.
                item.applyActionEvent(ContentsListStatus$ActionEventType.PUSH_PRICE_BUTTON);
                if (item.isDownloadButton())
                {
                    item.applyActionEvent(ContentsListStatus$ActionEventType.PUSH_PRICE_BUTTON);
                }
                // purchaseFlag is forced true here. contentsFlag becomes checkContentFlag and
                // notifyFlag becomes checkOrder in doActionWithOptions.
                ret = doActionWithOptions(context, item, purchaseContentsManager, dbManager,
                        syncManager, item.getDoActionType(), listener, priceFlag,
                        downloadFlag, true, viewerFlag, fileManager,
                        tmpLicense, contentsFlag, notifyFlag);
                // Only failures are reported here. On success the caller gets true, or the dialog
                // retry reports it.
                if (!ret) {
                    sendDownloadResult(resultListener, item, ret);
                }

                // Runs for both outcomes, and receives ret so the delayed evaluation knows whether
                // the dispatch succeeded.
                purchaseContentsManager.startContentCheckDelayEvaluation(context, item, listener, priceFlag, downloadFlag, contentsFlag, notifyFlag, ret);
            }
        }
        return ret;
    }

    private static void scheduleViewerReset()
    {
        // 一定時間後にビューワー起動中フラグを戻す
        mainHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        setViewerRunning(false);
                    }
                },
                1000);
    }

    private static void sendDownloadResult(final StartDownloadResultListener listener,
                                           final MGOnlineContentsListItem item,
                                           final boolean downloaded)
    {
        // Example: downloaded false for a paid, undownloaded item gives 3; for a free or completed
        // item it gives 0. downloaded true always gives 1.
        int result = 0;
        if (downloaded)
        {
            result = 1;
        }
        else
        {
            if (isActionAllowed(item, true))
            {
                result = 3;
            }
        }

        final int resultCode = result;
        // Delivered through the main handler, so the listener always runs on the UI thread. A null
        // listener is detected and logged only at delivery time.
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (listener == null)
                {
                    Log.e("PUBLIS", "StoreUtils::sendResult listener == null!!");
                    return;
                }

                Log.i("PUBLIS", "StoreUtils::sendResult result=" + resultCode);
                listener.onDownloadResult(resultCode, item);
            }
        });
    }

    public static boolean isFlagged(final MGOnlineContentsListItem item)
    {
        // Reads the item's public available field directly.
        return item.available;
    }

    // 非表示に設定されていないコンテンツのみ一覧に表示する
    static boolean isDisplayable(final MGOnlineContentsListItem item)
    {
        return item.isVisible();
    }

    // 検索の対象は一覧の対象となっている非表示作品以外のコンテンツ
    static boolean isSearchTarget(final MGOnlineContentsListItem item)
    {
        // Unlike isDisplayable, this ignores isVisible(), so an item hidden through
        // setVisible(false) can still be searched if it is available and has no hidden-content
        // flag.
        return isFlagged(item) && !item.hasHiddenContentFlag();
    }
}
