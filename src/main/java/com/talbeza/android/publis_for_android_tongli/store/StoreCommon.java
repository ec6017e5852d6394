/*
 * Connects the store list to download, purchase and network events. Button listeners start
 * downloads or look-inside openings, and connection results and observer notifications update item
 * state. Changes are reported through the optional NotifyUpdateListListener. setManagers must run
 * before any listener fires, since the listeners use the managers without null checks. Viewer
 * openings are not run inline: they go to the ScHandler as code 1 messages after the queue is
 * cleared. StoreUtils' current item marks the item waiting to be opened and is cleared once its
 * request is posted.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ActionEventType;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ContentsStatus;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$DoActionType;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$ContentsStatusCheckable;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$ConnectionNotifyListener;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StoreCommon implements MGTaskManager$ConnectionNotifyListener {
    /**
     * Created in the constructor with a back reference to this object; all of this class's
     * messages are posted through it.
     */
    private final StoreCommon$ScHandler handler;

    private MGAccountManager accountManager;

    private MGDownloadManager downloadManager = null;

    final Context context;

    MGDatabaseManager databaseManager = null;

    MGFileManager fileManager = null;

    /**
     * May be null. Every call site checks it first, so notifications are dropped while no list is
     * attached.
     */
    StoreCommon$NotifyUpdateListListener notifyUpdateListListener = null;

    MGPurchaseContentsManager purchaseContentsManager = null;

    SyncManager syncManager = null;

    private final Map itemMap = new HashMap();

    /**
     * Download, read and look-inside-read buttons go to startContentsDownload. Any other button
     * state is advanced by applying the PUSH_PRICE_BUTTON event to the item and refreshing it.
     */
    final StoreCommon$OnPriceButtonClickedListener priceButtonClickedListener = new StoreCommon$OnPriceButtonClickedListener() {
        @Override
        public final void onPriceButtonClicked(MGOnlineContentsListItem item) {
            if (item.isDownloadButton() || item.isReadButton() || item.isLookinsideReadButton()) {
                // True when the purchase manager already holds a downloaded entry for this
                // contents id; the same value fills three flag arguments of startContentsDownload.
                boolean contentsFlag = StoreCommon.this.purchaseContentsManager.getDownloadedItem(item.contentsId) != null;
                // The item is refreshed here only when startContentsDownload returns true; later
                // results come back through startDownloadResultListener, passed as the last
                // argument.
                if (StoreUtils.startContentsDownload(StoreCommon.this.context, item, StoreCommon.this.purchaseContentsManager, StoreCommon.this.databaseManager, StoreCommon.this.syncManager, StoreCommon.this, contentsFlag, contentsFlag, contentsFlag, StoreCommon.this.fileManager, StoreCommon.this.startDownloadResultListener) && StoreCommon.this.notifyUpdateListListener != null) {
                    StoreCommon.this.notifyUpdateListListener.onItemUpdated();
                    return;
                }
                return;
            }
            item.applyActionEvent(ContentsListStatus$ActionEventType.PUSH_PRICE_BUTTON);
            if (StoreCommon.this.notifyUpdateListListener != null) {
                StoreCommon.this.notifyUpdateListListener.onItemUpdated();
            }
        }
    };

    /**
     * An item already in the look-inside read state is handled as a price-button press. Otherwise
     * a look-inside is started and the list is refreshed according to the outcome.
     */
    final StoreCommon$OnLookInsideButtonClickedListener lookInsideButtonClickedListener = new StoreCommon$OnLookInsideButtonClickedListener() {
        @Override
        public final void onLookInsideButtonClicked(MGOnlineContentsListItem item) {
            if (item.isLookinsideReadButton()) {
                Log.i("PUBLIS", "onLookInsideButtonClicked::Button is read.");
                StoreCommon.this.priceButtonClickedListener.onPriceButtonClicked(item);
                return;
            }
            Log.i("PUBLIS", "onLookInsideButtonClicked::Button is not read. cid=" + item.contentsId);
            boolean handleItemDownloadState = StoreUtils.handleItemDownloadState((MGOnlineContentsListItem) null);
            // Same downloaded-entry test as in the price listener; here it fills two flag
            // arguments of startLookInside.
            boolean contentsFlag = StoreCommon.this.purchaseContentsManager.getDownloadedItem(item.contentsId) != null;
            boolean startLookInside = StoreUtils.startLookInside(StoreCommon.this.context, item, StoreCommon.this.purchaseContentsManager, StoreCommon.this.databaseManager, StoreCommon.this.syncManager, StoreCommon.this, contentsFlag, contentsFlag, StoreCommon.this.fileManager);
            // When startLookInside returns false the list is told an action started. If the item's
            // look-inside is already progressively downloading, the streaming viewer is opened
            // immediately with lookInside true.
            if (!startLookInside) {
                if (StoreCommon.this.notifyUpdateListListener != null) {
                    StoreCommon.this.notifyUpdateListListener.onActionStarted();
                }
                if (item.getContentsStatus() == ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
                    StoreUtils.startViewerStreaming(StoreCommon.this.context, item, StoreCommon.this.databaseManager, true, StoreCommon.this.fileManager, StoreCommon.this.purchaseContentsManager, StoreCommon.this.syncManager);
                }
            }
            // The item becomes the current item, which receiveUpdateNotify opens once its download
            // completes, when its status matches mask 24 or when this path chose START_VIEWER.
            if (item.matchesStatusMask(24) || (!startLookInside && item.getDoActionType() == ContentsListStatus$DoActionType.START_VIEWER)) {
                StoreUtils.setCurrentItem(item);
            }
            // The item is refreshed when either the download-state check returned true or
            // startLookInside returned false.
            if ((handleItemDownloadState || !startLookInside) && StoreCommon.this.notifyUpdateListListener != null) {
                StoreCommon.this.notifyUpdateListListener.onItemUpdated();
            }
            Log.i("PUBLIS", "onLookInsideButtonClicked::end cid=" + item.contentsId);
        }
    };

    /**
     * The item is refreshed first for every result. Results 0 and 3 also report an action start
     * and then either mark the item current, so the viewer opens when its download finishes, or
     * open the streaming viewer right away. Other results, such as 2, only refresh.
     */
    final StoreUtils.StartDownloadResultListener startDownloadResultListener = new StoreUtils.StartDownloadResultListener() {
        @Override
        public final void onDownloadResult(int result, MGOnlineContentsListItem item) {
            if (StoreCommon.this.notifyUpdateListListener != null) {
                StoreCommon.this.notifyUpdateListListener.onItemUpdated();
            }
            if (2 != result && (result == 0 || 3 == result)) {
                if (StoreCommon.this.notifyUpdateListListener != null) {
                    StoreCommon.this.notifyUpdateListListener.onActionStarted();
                }
                if (item.getDoActionType() == ContentsListStatus$DoActionType.START_VIEWER) {
                    StoreUtils.setCurrentItem(item);
                } else if (item.getDoActionType() == ContentsListStatus$DoActionType.START_VIEWER_STREAMING || item.getContentsStatus() == ContentsListStatus$ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING) {
                    if (item.isLookinsideReadButton() || item.isReadButton()) {
                        StoreUtils.startViewerStreaming(StoreCommon.this.context, item, StoreCommon.this.databaseManager, false, StoreCommon.this.fileManager, StoreCommon.this.purchaseContentsManager, StoreCommon.this.syncManager);
                    }
                }
            }
        }
    };

    /**
     * The context is cast to Activity in notifyError, so it must be an Activity instance.
     */
    StoreCommon(Context context) {
        this.context = context;
        this.handler = new StoreCommon$ScHandler(this, (byte) 0);
    }

    /**
     * The error is posted as a code 0 message with no delay. Clearing first also discards any
     * pending viewer start. Nothing is posted while the list reports an update in progress or the
     * activity is finishing.
     */
    private void notifyError(int i) {
        if ((this.notifyUpdateListListener == null || !this.notifyUpdateListListener.isUpdating()) && !((Activity) this.context).isFinishing()) {
            this.handler.clearMessages();
            Message message = new Message();
            message.what = 0;
            message.obj = Integer.valueOf(i);
            this.handler.sendMessageDelayed(message, 0L);
        }
    }

    /** Returns false for the result codes that are not treated as errors. */
    private static boolean isErrorCode(int i) {
        // Example: 5 and -11 return false, while -7 and 6 return true.
        return (i == 0 || 3 == i || 5 == i || -11 == i || -100 == i || -101 == i) ? false : true;
    }

    /**
     * Returns true only for an error code on an item whose download is not disabled and that is
     * visible. An invisible item is still marked download-requested but yields false. Example: -7
     * on a visible, enabled item sets the flag and returns true.
     */
    private static boolean handleDownloadError(int i, MGOnlineContentsListItem item) {
        if (isErrorCode(i) && !MGDownloadManager.isDownloadDisabled(item.contentsId)) {
            if (!item.isVisible()) {
                item.setDownloadRequested(true);
            } else {
                item.setDownloadRequested(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a connection result for one contents id and returns false in every branch. The first
     * branch covers errors accepted by handleDownloadError, then come codes 5, 3 and 6, then a
     * plain refresh for status 0 or 1.
     */
    @Override
    public final boolean onConnectionNotify(int status, int failCode, String targetContentsId, List newContentsFileInfoList) {
        boolean wasNew = true;
        MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(targetContentsId);
        if (item != null && handleDownloadError(failCode, item)) {
            // -7 posts no error. A new item loses its new mark and only the item is refreshed. An
            // item that was not new also triggers onListChanged.
            if (-7 != failCode) {
                notifyError(failCode);
                if (this.notifyUpdateListListener != null) {
                    this.notifyUpdateListListener.onItemUpdated();
                    this.notifyUpdateListListener.onListChanged();
                }
            } else {
                if (item.isNew()) {
                    item.setNew(false);
                } else {
                    wasNew = false;
                }
                if (this.notifyUpdateListListener != null) {
                    this.notifyUpdateListListener.onItemUpdated();
                    if (!wasNew) {
                        this.notifyUpdateListListener.onListChanged();
                    }
                }
            }
        } else if (5 == failCode || 3 == failCode || 6 == failCode) {
            // An item in LOOKINSIDE_PROGRESSIVE_DOWNLOADING has its button state recomputed before
            // the list refreshes.
            if (item != null && item.getContentsStatus() == ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
                item.updateButtonStatus();
            }
            if (this.notifyUpdateListListener != null) {
                this.notifyUpdateListListener.onItemUpdated();
                this.notifyUpdateListListener.onListChanged();
            }
        } else if ((status == 1 || status == 0) && this.notifyUpdateListListener != null) {
            this.notifyUpdateListListener.onItemUpdated();
        }
        return false;
    }

    /**
     * Must be called before any button or download callback, because those read these fields
     * without null checks.
     */
    final void setManagers(MGDownloadManager downloadManager, MGFileManager fileManager, MGDatabaseManager databaseManager, MGPurchaseContentsManager purchaseContentsManager, MGAccountManager accountManager, SyncManager syncManager) {
        this.fileManager = fileManager;
        this.databaseManager = databaseManager;
        this.purchaseContentsManager = purchaseContentsManager;
        this.downloadManager = downloadManager;
        this.accountManager = accountManager;
        this.syncManager = syncManager;
    }

    /**
     * Dispatches on observer type: downloading progress and results for one item, a successful
     * contents-list update, or a status change that only refreshes the item.
     */
    final void receiveUpdateNotify(ObserverNotificationInfo observerNotificationInfo) {
        boolean wasNew = true;
        if (observerNotificationInfo.type == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
            MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(observerNotificationInfo.downloadingInfo.contentsId);
            if (item == null) {
                Log.e("PUBLIS", "receiveUpdateNotify::item == null, error return!!");
                return;
            }
            // prepareUpdate is sent for every progress notice. The item is refreshed only when
            // checkBoolean returns false for the matcher below and progress has reached the page
            // count.
            if (observerNotificationInfo.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADING) {
                if (this.notifyUpdateListListener != null) {
                    this.notifyUpdateListListener.prepareUpdate();
                }
                if (!item.checkBoolean(new MGOnlineContentsListItem$ContentsStatusCheckable() {
                    @Override
                    public final boolean matches(MGOnlineContentsListItem checkedItem) {
                        // True for an item in none of the downloading, look-inside downloading or
                        // look-inside waiting states.
                        return (checkedItem.isDownloadingStatus() || checkedItem.isLookinsideDownloading() || checkedItem.isLookinsideNotifyWaiting()) ? false : true;
                    }
                })) {
                    // The item is looked up again by id. Example: with a page count of 5, progress
                    // 4 does not refresh, while progress 5 or more does.
                    MGOnlineContentsListItem currentItem = MGPurchaseContentsManager.getOnlineContentsItem(observerNotificationInfo.downloadingInfo.contentsId);
                    if (currentItem != null && currentItem.getPageCount() <= observerNotificationInfo.downloadingInfo.progress && this.notifyUpdateListListener != null) {
                        this.notifyUpdateListListener.onItemUpdated();
                    }
                }
            } else if (observerNotificationInfo.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {
                // Only the current item is opened here, and only while it is in a progressive
                // state. The current item is then cleared, so a later file notice for the same id
                // posts no second viewer start.
                if (StoreUtils.getCurrentItem() != null && StoreUtils.getCurrentItem().contentsId.equals(observerNotificationInfo.downloadingInfo.contentsId)) {
                    if (item.getContentsStatus() == ContentsListStatus$ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING) {
                        this.handler.clearMessages();
                        Message message = new Message();
                        message.what = 1;
                        message.obj = new StoreCommon$ScHandler$ViewerStartInfo(this.handler, item, false, true);
                        this.handler.sendMessageDelayed(message, 0L);
                        StoreUtils.setCurrentItem((MGOnlineContentsListItem) null);
                    } else if (item.getContentsStatus() == ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
                        this.handler.clearMessages();
                        Message message2 = new Message();
                        message2.what = 1;
                        message2.obj = new StoreCommon$ScHandler$ViewerStartInfo(this.handler, item, true, true);
                        this.handler.sendMessageDelayed(message2, 0L);
                        StoreUtils.setCurrentItem((MGOnlineContentsListItem) null);
                    }
                }
                if (this.notifyUpdateListListener != null) {
                    this.notifyUpdateListListener.onItemUpdated();
                }
            } else if (observerNotificationInfo.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                // The result codes follow isErrorCode. Errors go through handleDownloadError as in
                // onConnectionNotify, -11 is ignored, and other non-error codes refresh the list
                // and may open the viewer.
                int i = observerNotificationInfo.downloadingInfo.result;
                if (isErrorCode(i)) {
                    if (handleDownloadError(i, item)) {
                        if (-7 == i) {
                            if (item.isNew()) {
                                item.setNew(false);
                            } else {
                                wasNew = false;
                            }
                            if (this.notifyUpdateListListener != null) {
                                this.notifyUpdateListListener.onItemUpdated();
                                if (!wasNew) {
                                    this.notifyUpdateListListener.onListChanged();
                                }
                            }
                        } else {
                            notifyError(i);
                            if (this.notifyUpdateListListener != null) {
                                this.notifyUpdateListListener.onItemUpdated();
                                this.notifyUpdateListListener.onListChanged();
                            }
                        }
                    }
                } else if (-11 != i) {
                    if (this.notifyUpdateListListener != null) {
                        this.notifyUpdateListListener.onListChanged();
                        this.notifyUpdateListListener.onItemUpdated();
                    }
                    // Items in none of the three look-inside states open the non-streaming viewer
                    // with lookInside false. Look-inside items open with lookInside true. Either
                    // happens only if the item is the current one.
                    if (item.getContentsStatus() != ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADED && item.getContentsStatus() != ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADING && item.getContentsStatus() != ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
                        if (StoreUtils.getCurrentItem() != null && StoreUtils.getCurrentItem().contentsId.equals(item.contentsId)) {
                            this.handler.clearMessages();
                            Message message3 = new Message();
                            message3.what = 1;
                            message3.obj = new StoreCommon$ScHandler$ViewerStartInfo(this.handler, item, false, false);
                            this.handler.sendMessageDelayed(message3, 0L);
                            StoreUtils.setCurrentItem((MGOnlineContentsListItem) null);
                        }
                    } else if (StoreUtils.getCurrentItem() != null && StoreUtils.getCurrentItem().contentsId.equals(item.contentsId)) {
                        this.handler.clearMessages();
                        Message message4 = new Message();
                        message4.what = 1;
                        message4.obj = new StoreCommon$ScHandler$ViewerStartInfo(this.handler, item, true, false);
                        this.handler.sendMessageDelayed(message4, 0L);
                        StoreUtils.setCurrentItem((MGOnlineContentsListItem) null);
                    }
                }
            }
        } else if (observerNotificationInfo.type == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER) {
            // Only a successful UPDATE_CONTENTS_RESULT reaches the list, which receives
            // onContentsUpdated and then prepareUpdate.
            if (observerNotificationInfo.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.UPDATE_CONTENTS_RESULT && observerNotificationInfo.networkConnectionInfo.updateResult && this.notifyUpdateListListener != null) {
                this.notifyUpdateListListener.onContentsUpdated();
                this.notifyUpdateListListener.prepareUpdate();
            }
        } else if (observerNotificationInfo.type == ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER && this.notifyUpdateListListener != null) {
            this.notifyUpdateListListener.onItemUpdated();
        }
    }

    /**
     * Passing null detaches the list; later events then only change item state and post handler
     * messages.
     */
    final void setNotifyUpdateListListener(StoreCommon$NotifyUpdateListListener notifyUpdateListListener) {
        this.notifyUpdateListListener = notifyUpdateListListener;
    }
}
