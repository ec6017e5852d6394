/*
 * Routes numbered messages, sent by the observers and listeners around ReaderActivity, to
 * ReaderActivity methods and fields. The message's obj carries a DownloadingInfo for codes 7, 11,
 * 12 and 14, and a String for code 17. ReaderActivity$11 sends 16, ReaderActivity$12 sends 7, 11
 * and 12, and ReaderActivity$19 resends 5. Messages 5 and 6 build the end-function and enquete
 * dialogs the first time they are needed, keep them on the activity, and reuse them. Those dialogs
 * are dropped by their cancel listeners or by messages 8 and 9. Messages 10 and 3 share the
 * restoreLastPosition and restoringLastPosition flags to jump back to a saved page.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.InflateException;
import android.widget.Toast;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.ProgressDialogManager;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.common.ContentsInfo;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$EndFunctionDlgInfo;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$Enquete;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$EnqueteDlgInfo;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewMenuUtils;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;

class ReaderActivity$1 extends Handler {
    final ReaderActivity activity;

    ReaderActivity$1(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    // Caps the progress at 100 and hides the bar once the download is complete.
    private void updateProgress(int i) {
        if (i > 100) {
            i = 100;
        }
        this.activity.loadingProgress.setProgress(i);
        // Example: a reported 120 becomes 100, is set on the bar, and hides it; a reported 99 only
        // moves the bar.
        if (i == 100) {
            this.activity.loadingProgress.setVisibility(8);
        }
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        // A null message, or any message that arrives after finish() has been called, is dropped,
        // so no UI work runs on a closing activity.
        if (message != null && !this.activity.isFinishing()) {
            switch (message.what) {
                case 1:
                    this.activity.onHandleLoadingTimeout();
                    break;
                case 2:
                    this.activity.suspendReading();
                    this.activity.resumeReading();
                    break;
                case 3:
                    {
                        this.activity.hideNavigationIfShown();
                        // Paired with message 10. restoreLastPosition is cleared only when the
                        // current page equals lastPositionPage, so a jump that lands elsewhere
                        // leaves it set for the next message 10. restoringLastPosition is cleared
                        // on every message 3.
                        if (this.activity.restoreLastPosition && this.activity.restoringLastPosition
                                && this.activity.lastPositionPage == this.activity.pageView.getCurrentPageNum()) {
                            this.activity.restoreLastPosition = false;
                        }
                        this.activity.restoringLastPosition = false;
                        break;
                    }
                case 4:
                    this.activity.updatePageInfo();
                    break;
                case 5:
                    // The checks run in a fixed order. First the contents list must not be
                    // updating. Next the end-function data must be finished. Only then is the
                    // dialog built or reused, and shown.
                    if (this.activity.purchaseManager5.isContentsListUpdating()) {
                        // Retried once the contents list has been received.
                        this.activity.purchaseManager5.addObserver(this.activity.settingsObserver);
                        break;
                    }
                    if (!this.activity.endFunctionUtils.isFinished()) {
                        // Records the request instead of showing anything. ReaderActivity$19
                        // resends message 5 once a completed contents list arrives while this flag
                        // is set.
                        this.activity.endFunctionRequested = true;
                        break;
                    }
                    // The dialog object is built once and kept on the activity. It is reused until
                    // the cancel listener or message 8 sets the field back to null.
                    if (this.activity.endFunction == null) {
                        EndFunction$EndFunctionDlgInfo dlgInfo = new EndFunction$EndFunctionDlgInfo();
                        EndFunction$EnqueteDlgInfo enqueteDlgInfo = new EndFunction$EnqueteDlgInfo();
                        // When hasEndFunction returns false, nothing is built and reading is not
                        // suspended.
                        if (!this.activity.endFunctionUtils.hasEndFunction(dlgInfo, enqueteDlgInfo)) {
                            break;
                        }
                        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", (Object) null);
                        if (bookInfo == null) {
                            Log.e("PUBLIS", "ReaderActivity:handleMessage bookInfo is null");
                            break;
                        }
                        ContentsInfo contentsInfo = this.activity.bookmarkDatabase.getContentsInfo(bookInfo.getBookId());
                        // targetId is set only when a next content id exists; otherwise dlgInfo is
                        // left as it was.
                        if (this.activity.endFunctionUtils.isFinished() && this.activity.endFunctionUtils.getNextContentId() != null) {
                            dlgInfo.targetId = this.activity.endFunctionUtils.getNextContentId();
                        }
                        // The activity's streaming flag is passed as the EndFunction's sample
                        // argument.
                        boolean isSample = this.activity.isStreaming;
                        String deviceId = ((PBApplication) this.activity.getApplication()).getDeviceIdString();
                        this.activity.endFunction = new EndFunction(this.activity, contentsInfo, isSample, this.activity.endFunctionRequest,
                                this.activity.bookmarkDatabase, this.activity.purchaseManager5, this.activity.downloadServiceManager,
                                this.activity.fileManager, this.activity.downloadManager, this.activity.syncManager,
                                this.activity.networkConnection7, dlgInfo, enqueteDlgInfo, deviceId);
                        this.activity.endFunction.setCancelListener(new ReaderActivity$1$1(this));
                    }
                    // A dialog that is already on screen is not shown a second time. Reading is
                    // suspended only after showDialog returns normally.
                    if (!this.activity.endFunction.isDialogShowing()) {
                        try {
                            this.activity.endFunction.showDialog();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            this.activity.recoverFromOutOfMemory();
                            break;
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            this.activity.recoverFromOutOfMemory();
                            break;
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            this.activity.recoverFromOutOfMemory();
                            break;
                        } catch (InflateException e) {
                            e.printStackTrace();
                            this.activity.recoverFromOutOfMemory();
                            break;
                        }
                        this.activity.suspendReading();
                    }
                    break;
                case 6:
                    // This follows the same lazy build as message 5, but without the contents-list
                    // or finished checks. show() is called even when the enquete is already
                    // showing.
                    if (this.activity.endFunctionEnquete == null) {
                        EndFunction$EnqueteDlgInfo enqueteDlgInfo = new EndFunction$EnqueteDlgInfo();
                        if (!this.activity.endFunctionUtils.hasEnquete(enqueteDlgInfo)) {
                            break;
                        }
                        this.activity.endFunctionEnquete = new EndFunction$Enquete(this.activity, this.activity.endFunctionRequest, enqueteDlgInfo, true);
                        this.activity.endFunctionEnquete.setCancelListener(new ReaderActivity$1$2(this));
                    }
                    try {
                        this.activity.endFunctionEnquete.show();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        this.activity.recoverFromOutOfMemory();
                        break;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        this.activity.recoverFromOutOfMemory();
                        break;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        this.activity.recoverFromOutOfMemory();
                        break;
                    } catch (InflateException e) {
                        e.printStackTrace();
                        this.activity.recoverFromOutOfMemory();
                        break;
                    }
                    this.activity.suspendReading();
                    break;
                case 7:
                    {
                        ObserverNotificationInfo$DownloadingInfo downloadingInfo = (ObserverNotificationInfo$DownloadingInfo) message.obj;
                        // Example: DOWNLOADED with result 0 forces 100 and hides the bar.
                        // DOWNLOADED with result -11 leaves the bar untouched. Any other notify
                        // type, such as DOWNLOADING with progress 40, sets the bar to 40.
                        if (downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED
                                && downloadingInfo.result != -11) {
                            updateProgress(100);
                        } else if (downloadingInfo.notifyType
                                != ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                            updateProgress(downloadingInfo.progress);
                        }
                        // The activity is told of every downloading notice, whichever branch above
                        // ran.
                        this.activity.notifyChangeDownloadState(downloadingInfo);
                        break;
                    }
                case 8:
                    // Only a dialog that is showing is dismissed and dropped. A built but hidden
                    // endFunction stays on the activity and is reused by message 5.
                    if (this.activity.endFunction != null && this.activity.endFunction.isDialogShowing()) {
                        this.activity.endFunction.dismissDialogs();
                        this.activity.endFunction = null;
                    }
                    break;
                case 9:
                    if (this.activity.endFunctionEnquete != null && this.activity.endFunctionEnquete.isShowing()) {
                        this.activity.endFunctionEnquete.dismiss();
                        this.activity.endFunctionEnquete = null;
                    }
                    break;
                case 10:
                    this.activity.updateSyntheticSpread();
                    this.activity.updatePageViewDefaultColor();
                    if (ViewerUtil.isPdfBook()) {
                        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", (Object) null);
                        // Without BookInfo a PDF book cannot get its page direction, so the
                        // activity finishes instead of continuing.
                        if (bookInfo == null) {
                            Log.e("PUBLIS", "ReaderActivity:getContentsByHttpGet() bookInfo is null");
                            this.activity.finish();
                            break;
                        }
                        this.activity.applyPageDirection(bookInfo);
                    }
                    this.activity.onPreferenceChanged(1, true);
                    // Starts the saved-position restore. Message 3 later clears
                    // restoringLastPosition, and also clears restoreLastPosition if the current
                    // page equals lastPositionPage.
                    if (this.activity.restoreLastPosition) {
                        this.activity.restoringLastPosition = true;
                        this.activity.pageView.jumpToPage(this.activity.lastPositionPage);
                    }
                    this.activity.progressDialogManager.show(ProgressDialogManager.Situation.BOOK_CREATION);
                    break;
                case 11:
                // Start-file and finish-file notices only update the download state, never the
                // progress bar.
                case 12:
                    {
                        ObserverNotificationInfo$DownloadingInfo downloadingInfo = (ObserverNotificationInfo$DownloadingInfo) message.obj;
                        this.activity.notifyChangeDownloadState(downloadingInfo);
                        break;
                    }
                case 13:
                    Toast.makeText(this.activity, 2131231045, Toast.LENGTH_SHORT).show();
                    break;
                case 14:
                    {
                        ObserverNotificationInfo$DownloadingInfo downloadingInfo = (ObserverNotificationInfo$DownloadingInfo) message.obj;
                        this.activity.downloadManager.startDownloadNow(downloadingInfo.contentsId);
                        break;
                    }
                case 15:
                    {
                        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", (Object) null);
                        if (bookInfo != null) {
                            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(bookInfo.getBookId());
                            // The purchased flag is true only when an online list item exists and
                            // isAlreadyPurchased returns Boolean.TRUE; a null result counts as not
                            // purchased. Without BookInfo no dialog is shown.
                            this.activity.showContentBuyDialog(bookInfo.getBookId(), item != null && Boolean.TRUE.equals(item.isAlreadyPurchased()), false);
                        }
                        break;
                    }
                case 16:
                    // Sent by ReaderActivity$11 after pageDirection changes, so the seek bar
                    // drawable follows the new direction.
                    ViewMenuUtils.applyProgressDrawable(this.activity, this.activity.pageSeekBar, this.activity.pageDirection);
                    break;
                case 17:
                    {
                        // obj is cast to String, so a message 17 carrying any other type throws
                        // ClassCastException here.
                        String text = (String) message.obj;
                        this.activity.getContentsByHttpGet(text);
                        break;
                    }
                case 18:
                    // Page-finished notices are ignored once read-aloud is off.
                    if (this.activity.readAloudOn) {
                        this.activity.onReadAloudPageFinished();
                    }
                    break;
                case 19:
                    {
                        // The BookInfo found in Config is passed on as is, including null.
                        this.activity.saveResumePosition((BookInfo) Config.getInstance().getValue("BookInfo", (Object) null));
                        break;
                    }
                default:
                    break;
            }
        }
    }
}
