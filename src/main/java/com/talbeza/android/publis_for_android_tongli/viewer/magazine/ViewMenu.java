/*
 * Runs the magazine viewer's top and bottom menu overlay. It flips both ViewAnimators together,
 * hides them automatically after a delay, maps a page seek bar to page numbers in either reading
 * direction, and shows download and list-loading progress. Observers of the download service, the
 * streaming data set and the purchase manager never touch views directly: they post Messages or
 * Runnables to messageHandler, which runs them on the looper of the thread that built this object.
 * The constructor creates the observers, onResume registers them and onPause removes them under
 * synchronized(this), so the activity must forward both lifecycle calls.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.ContentsInfo;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewMenuUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * 雑誌ビューアのメニューを表します.
 */
public class ViewMenu implements View.OnClickListener {
    /** ビューアのアクティビティオブジェクト. */
    final Context      context;
    /** ビューアのアクティビティオブジェクト. */
    final MGViewerActivity activity;
    /** 上とメニュー下メニューを持つルートビュー. */
    private final View rootView;
    /** 上メニューを持ちます. */
    final ViewAnimator menuAnimator;
    /** 下メニューを持ちます. */
    final ViewAnimator bottomAnimator;
    /** ファイルDLの進捗を表す ProgressBar */
    final ProgressBar  downloadProgressBar;
    /** 購入ボタンを表します. */
    private final Button priceButton;
    /** 作品情報読み込み時の進捗を表す ProgressBar */
    final ProgressBar loadingProgressBar;
    /** ページ移動用シークバー. */
    private final SeekBar pageSeekBar;
    /** 上下メニューを非表示にするRunnableです. */
    final Runnable hideMenuRunnable;
    /** 上下メニューが自動的に非表示になる時間. */
    private final int  hideDelayMillis = 5000;
    /** 総ページ数. */
    private int pageCount;
    /** ページ切換時に表示されるView. */
    private View pageSwitcherView = null;
    /** 進捗ダイアログ. 表示していない場合はnullが設定されます. */
    ProgressDialog progressDialog = null;
    /** ページ切換時に表示されるダイアログ. ダイアログ表示中は非nullが、表示中でなければnullが設定されます. */
    PageSwitcherDialog pageSwitcher = null;

    /** コンテントDL完了時に呼び出されるオブザーバです. まだコンテントDL完了時に実行すべき処理がある場合はnon-null、全ての処理が完了している場合はnullが設定されます. */
    Observer downloadObserver = null;
    /** コンテントDL完了時に呼び出されるデータオブザーバです. まだコンテントDL完了時に実行すべき処理がある場合はnon-null、全ての処理が完了している場合はnullが設定されます. */
    DataSetObserver contentsDataObserver = null;
    /** contentsDataObserverが登録済みか否かを表します. 登録済みの場合はtrue、登録していない場合はfalseが設定されます.
     * なお、登録していない状態はcontentsDataObserverを未だ登録していない、もしくはコンテントDL完了を受けて登録から解除した為のいずれかの状態です. */
    boolean observersRegistered = false;

    /** ファイルダウンロードの進捗を通知するobserverからのMessageを処理する為の {@link Handler}. コンテントダウンロード中の進捗度を表示します. */
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }
            // what 0 hides the menus, 1 opens a progress dialog and 2 applies a download progress
            // notice; any other value is ignored.
            switch (msg.what) {
            case 0: // 上下メニューを隠します
                View v = menuAnimator.getCurrentView();
                // This is the same check isMenuShown makes, so a hide message that arrives while
                // the menus are already hidden does not flip them back into view.
                if (null != v && v.getId() == R.id.viewer_menu_layout_area) {
                    menuAnimator.showNext();        // 上メニュー
                    bottomAnimator.showNext();    // 下メニュー
                }
                break;
            case 1:
                if (context != null) {
                    // A second message 1 while the dialog is still showing is dropped, so dialogs
                    // never stack.
                    if (progressDialog == null || progressDialog.isShowing() == false) {
                        String message = context.getString(2131230788);
                        // The dialog is indeterminate and not cancelable, so the user cannot
                        // dismiss it; it is kept in progressDialog so the check above can see it.
                        progressDialog = ProgressDialog.show(context, null, message, true, false);
                    }
                }
                break;
            case 2:
                {
                    // Both senders in this class attach a DownloadingInfo as msg.obj.
                    ObserverNotificationInfo$DownloadingInfo obj = (ObserverNotificationInfo$DownloadingInfo)msg.obj;
                    if (obj.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                        // DL完了通知を受けた場合は進捗度を最大値にします
                        downloadProgressBar.setProgress(100);
                        downloadProgressBar.setVisibility(View.GONE);
                    } else {
                        int progress = obj.progress;               // 進捗度
                        // Progress is clamped to the bar's scale, so a report of 120 is shown as
                        // 100.
                        if (progress > 100) {
                            progress = 100;
                        }
                        downloadProgressBar.setProgress(progress);
                        // The bar hides once it is full or once the activity is no longer
                        // streaming; for example, progress 40 with isStreaming false hides it at
                        // once.
                        if (progress == 100 || ! activity.isStreaming) {
                            downloadProgressBar.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    };

    /** UIスレッドでの {@link Handler}. メニュー自動消去のタイマーに使います */
    final android.os.Handler uiHandler = new android.os.Handler();

    /**
     * オブジェクトを初期化します.
     *
     * @param act ビューアのアクティビティオブジェクト
     * @param view 上下メニューを含むルートビュー
     */
    public ViewMenu(final MGViewerActivity act, final View view) {
        // context and activity hold the same object; context serves the view and resource calls.
        this.context = act;
        this.activity = act;
        this.rootView = view;

        // 上下メニューのアニメーション用ViewAnimatorを取得します
        menuAnimator = (ViewAnimator) view.findViewById(R.id.viewer_menu_combined_stub_layout_animator);
        bottomAnimator = (ViewAnimator) view.findViewById(R.id.viewer_menu_combined_stub_bottom_layout_animator);
        // ダウンロードの進捗を表示するプログレスバーを取得します
        downloadProgressBar = (ProgressBar) view.findViewById(R.id.viewer_menu_combined_stub_bottom_layout_download_progress);
        // 購入ボタンを取得します
        priceButton = (Button) view.findViewById(R.id.viewer_menu_combined_stub_bottom_layout_price_button);
        // 作品情報読み込み時の進捗を表示するプログレスバーを取得します
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.viewer_menu_combined_stub_layout_loading_progress);
        // seekbarを取得します
        pageSeekBar = (SeekBar) view.findViewById(R.id.viewer_menu_combined_stub_bottom_layout_progress);

        // メニューを隠すRunnableを初期化しておきます
        hideMenuRunnable = new Runnable() {
            @Override
            public void run() {
                hideMenu();
            }
        };

        // 作品情報を取得します
        ContentsInfo contentsInfo = activity.purchaseManager3.getCurrentContents();

        // ラベルを編集します
        TextView title = (TextView) view.findViewById(R.id.viewer_menu_combined_stub_layout_label_title);
        title.setText(contentsInfo.name);

        // ページスイッチャーの設定
        if (activity.isLookInside) {
            pageCount = activity.pageManager.getLookInsideTotalPageNum();
        } else {
            pageCount = activity.pageManager.getLogicalTotalPageNum();
        }

        if (act.isStreaming) {
            final String contentId = contentsInfo.contentsId;
            MGPurchaseContentsManager pmgr = act.purchaseManager3;
            MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(contentId);
            // The observers below are only created here; onResume registers them, so no notice
            // arrives before the first resume.
            if (null != item && (MGConnectionManager.isCacheEnabled() || act.downloadManager.isDownloaded(contentId))) {
                // ネットワーク接続済みで、未だDLが行われていないコンテントである場合以外は以下を実施
                // ・進捗度とプログレスバーの表示設定を行い、観察を開始します(以後DL完了通知を受け取る為)
                downloadProgressBar.setProgress(item.getProgress());
                downloadProgressBar.setVisibility(View.VISIBLE);

                // Locked on this because both observers clear their own fields from callback
                // threads under the same lock.
                synchronized(this){
                    // コンテントDL完了を受け取るオブザーバの登録
                    if (downloadObserver == null) {
                        downloadObserver = new Observer() {
                            @Override
                            public void update(Observable observable, Object data) {
                                ObserverNotificationInfo info = (ObserverNotificationInfo)data;
                                // Only download notices for the content this activity shows are
                                // handled.
                                if (info.type == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER &&
                                        activity.contentId.equals(info.downloadingInfo.contentsId))  {
                                    if (info.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADING) {
                                        // Only increases are forwarded, so a late or repeated
                                        // notice cannot move the bar backwards; with the bar at
                                        // 60, a notice of 55 is dropped.
                                        if (downloadProgressBar.getProgress() < info.downloadingInfo.progress) {
                                            Message msg = Message.obtain(messageHandler, 2, info.downloadingInfo);
                                            messageHandler.sendMessage(msg);
                                        }
                                    }
                                    else if (info.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                                        // エラーコード -11 の場合は観察を継続します
                                        if (info.downloadingInfo.result == -11) {
                                            // Returning here sends no message, so the bar stays
                                            // visible and the observer stays registered.
                                            return;
                                        }
                                        Message msg = Message.obtain(messageHandler, 2, info.downloadingInfo);
                                        messageHandler.sendMessage(msg);

                                        // 本オブザーバの観察終了とする
                                        synchronized(ViewMenu.this) {
                                            activity.downloadServiceManager.deleteObserver(this);
                                            downloadObserver = null;
                                        }
                                    }
                                }
                            }
                        };
                    }

                    // コンテントデータ設定完了を受け取るデータオブザーバの登録
                    if (contentsDataObserver == null) {
                        // It acts only after activity.isStreaming has become false. It then builds
                        // a DOWNLOADED notice at 100 so that case 2 of messageHandler fills and
                        // hides the bar.
                        contentsDataObserver = new DataSetObserver() {
                            @Override
                            public void onChanged() {
                                if (! activity.isStreaming) {
                                    ObserverNotificationInfo$DownloadingInfo dlInfo = new ObserverNotificationInfo$DownloadingInfo();
                                    dlInfo.progress = 100;
                                    dlInfo.notifyType = ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED;
                                    Message msg = Message.obtain(messageHandler, 2, dlInfo);
                                    messageHandler.sendMessage(msg);
                                    synchronized(ViewMenu.this) {
                                        // It unregisters only when the flag says it is registered,
                                        // which keeps it in step with onResume and onPause;
                                        // clearing the field stops onResume from registering it
                                        // again.
                                        if (observersRegistered) {
                                            activity.streamingObserver.unregisterObserver(this);
                                            observersRegistered = false;
                                        }
                                        contentsDataObserver = null;
                                    }
                                }
                            }
                        };
                    }
                }
            }
        } else {
            downloadProgressBar.setVisibility(View.GONE);
        }

        // データの読み込みが済んでいない場合、作品情報アップデート中であることを表示します
        if (activity.purchaseManager3.needsContentsListUpdate()) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            // This observer stays registered until a completed contents-list notice arrives, then
            // deletes itself and posts the view change to messageHandler's looper.
            activity.purchaseManager3.addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    ObserverNotificationInfo info = (ObserverNotificationInfo)data;
                    if (info.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
                        if (info.contentsListInfo.completed) {
                            activity.purchaseManager3.deleteObserver(this);
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingProgressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            });
        }

        if (activity.isLookInside) {
            // The button's text depends on the online list item, so while the list is still
            // pending it stays hidden and updatePurchaseButton runs once the list has arrived.
            if (activity.purchaseManager3.needsContentsListUpdate()) {
                // 購入ボタンの活性処理があるので、一旦非表示とする
                priceButton.setVisibility(View.GONE);
                activity.purchaseManager3.addObserver(new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        ObserverNotificationInfo info = (ObserverNotificationInfo)arg;
                        if (info.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
                            if (info.contentsListInfo.completed) {
                                activity.purchaseManager3.deleteObserver(this);
                                // 購入ボタンの処理
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updatePurchaseButton();
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(contentsInfo.contentsId);
                // If the list is current but has no item for this content, the button is left as
                // laid out, with no text or click handler set here.
                if (item != null) {
                    updatePurchaseButton();
                }
            }
        } else {
            priceButton.setVisibility(View.GONE);
        }


        // ページ進捗バー設定
        ViewMenuUtils.applyProgressDrawable(this.context, pageSeekBar, contentsInfo.scrollMode == 0 ? BookInfo.PageDirection.TO_LEFT : BookInfo.PageDirection.TO_RIGHT);
        // Progress runs from 0 to pageCount - 1; with 20 pages the max is 19.
        pageSeekBar.setMax(pageCount - 1); // page数は1オリジン
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each listener callback returns early while the activity is finishing.
                if (activity.isFinishing()) {
                    return;
                }
                // setCurrentPage sets progress in code, which reports fromUser false, so only real
                // drags refresh the thumbnail.
                if (fromUser) {
                    int page;
                    MGPurchaseContentsManager pmgr = activity.purchaseManager3;
                    ContentsInfo info = pmgr.getCurrentContents();

                    // 逆向きにセットされている場合にはページ数を変換する
                    if (info.scrollMode == 1) {
                        // In reversed mode, with max 19, progress 0 gives page 20 and progress 19
                        // gives page 1; otherwise progress 0 gives page 1.
                        page = seekBar.getMax() - progress + 1;
                    } else {
                        page = progress + 1;
                    }

                    // 画面更新
                    updatePageView(page);
                }
            } //onProgressChanged

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (activity.isFinishing()) {
                    return;
                }
                // シークバーのつまみをタップした時に、自動的にメニューが非表示になるタイマーを止めます
                uiHandler.removeCallbacks(hideMenuRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (activity.isFinishing()) {
                    return;
                }
                // シークバーのつまみを離した時に、タイマーを開始させます
                uiHandler.postDelayed(hideMenuRunnable, hideDelayMillis);

                // 表紙ページを考慮して、当該ページを表示させます
                ContentsInfo info = activity.purchaseManager3.getCurrentContents();
                // The raw progress, not the reversed page from onProgressChanged, is used as the
                // page index sent to the renderer.
                int page = seekBar.getProgress();

                // One is added when the look-inside page index is 3 or the cover type is 3, so
                // progress 4 becomes 5. This undoes the minus one that setCurrentPage applies in
                // the same cases.
                if (activity.isLookInside) {
                    if (activity.pageManager.getLookInsidePageIndex() == 3) {
                        page++;
                    }
                } else {
                    if (info.coverType == 3) {
                        page++;
                    }
                }
                activity.glSurface.glHandler.changePage(page, false);
            } //onStopTrackingTouch
        });
    }

    /**
     * ページビューを更新します.
     *
     * @param page ページ番号
     */
    final void updatePageView(int page) {
        // The view this call returns is kept and passed back in on the next call.
        pageSwitcherView = ViewMenuUtils.buildPageNumberThumb(context, page, pageCount, pageSeekBar, pageSwitcherView);
    }
    /**
     * 何もしません.
     */
    public static void emptyHookI() {
    }
    /**
     * 何もしません.
     */
    public static void emptyHookJ() {
    }
    /**
     * 購入ボタンの更新処理.
     */
    final void updatePurchaseButton() {
        MGPurchaseContentsManager pmgr = activity.purchaseManager3;
        MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(activity.purchaseManager3.getCurrentContents().contentsId);
        // The button is made visible even when item is null, in which case its text is left
        // unchanged.
        priceButton.setVisibility(View.VISIBLE);

        if (item != null) {
            // The checks run in order: downloaded with rating "0" reads "read", downloaded with
            // any other rating reads "purchased", version 0 shows the rating as a whole price,
            // version 1 shows it divided by 100, and any other version shows "***".
            if (item.isDownloadComplete() && item.getRatingString().equals("0")) {
                priceButton.setText(activity.getString(R.string.button_read));
            } else if (item.isDownloadComplete()) {
                priceButton.setText(activity.getString(R.string.button_purchased));
            }
            else if (item.getVersion() == 0) {
                int price = Integer.valueOf(item.getRatingString()).intValue();
                priceButton.setText(String.format(activity.getString(R.string.price_format_yen),price));
            } else if (1 == item.getVersion()) {
                // A rating string of "250" is shown as 2.5 through the format string.
                Float rate = Integer.valueOf(item.getRatingString()).intValue() / 100f;
                priceButton.setText(String.format(activity.getString(2131230829),rate));
            } else {
                // 不明な値のとき
                priceButton.setText("***");
            }
        }

        // Each call installs a new listener that captures this call's item. It reports true to the
        // renderer when the content is downloaded or free, false otherwise, and does nothing when
        // item is null.
        priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item != null) {
                    if (item.isDownloadComplete() || item.isFree()) {
                        activity.glSurface.glHandler.contentBuyFlag(true);
                    } else {
                        activity.glSurface.glHandler.contentBuyFlag(false);
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
    }

    /** ページ切換ダイアログを更新します。 */
    public final void updatePageSwitcher() {
        // ページ切替ダイアログが表示されている場合は、ページ情報でview等を更新します
        if (pageSwitcher != null) {
            // pageSwitcher is non-null only between showPageSwitcher and the dialog's dismissal.
            pageSwitcher.requestUpdate();
        }
    }

    /**
     * Moves the seek bar to match a page from the renderer and refreshes the thumbnail with the
     * display page converted from it. Subtracting one in the cases below reverses the plus one in
     * onStopTrackingTouch.
     */
    public final void setCurrentPage(int page) {
        final MGPurchaseContentsManager pmgr = activity.purchaseManager3;
        int displayPage = 0;

        // 横スクロール時は表示モード0として扱います
        int displayMode = activity.glSurface.nativeGetDisplayMode();
        // In landscape scroll, display mode 0 is used for the page conversions whatever the native
        // mode reports.
        if(activity.isLandscapeScroll()) {
            displayMode = 0;
        }

        if(activity.isLookInside) {
            displayPage = activity.pageManager.getLookInsideConvertRealPage(page, displayMode);
            ContentsInfo info = activity.purchaseManager3.getCurrentContents();
            {
                // 表示モードとページ方向を考慮してシークバーの位置に変換します
                int infoFlag = activity.pageManager.getLookInsidePageIndex();

                // Index 0 leaves the page as is. Index 1 subtracts one for scrollMode 0 and index
                // 2 for scrollMode 1, both only when displayMode is not 1. Index 3 always
                // subtracts one, and any other index resets the page to 0. For example, index 3
                // with page 5 gives progress 4.
                switch (infoFlag) {
                case 0:
                    break;
                case 1:
                    if (info.scrollMode == 0 && displayMode != 1) {
                        page--;
                    }
                    break;
                case 2:
                    if (info.scrollMode == 1 && displayMode != 1) {
                        page--;
                    }
                    break;
                case 3:
                    page--;
                    break;
                default:
                    page = 0;
                    break;
                }
            }

            // Progress set here reports fromUser false, so onProgressChanged does not refresh the
            // thumbnail a second time.
            if (pageSeekBar.getProgress() != page) {
                pageSeekBar.setProgress(page);
            }
        } else {
            // Viewerモードの場合
            displayPage = activity.pageManager.getConvertDisplayIncludeHeadAndTailPage(page, displayMode);
            // 表紙ページを考慮してseekBarのつまみの動きを変化させます
            ContentsInfo info = activity.purchaseManager3.getCurrentContents();
            // With cover type 3, page 5 moves the thumb to progress 4.
            if (info.coverType == 3) {
                --page;
            }

            if (pageSeekBar.getProgress() != page) {
                pageSeekBar.setProgress(page);
            }
        }

        // A display page outside 1 to pageNum leaves the thumbnail alone, though the seek bar has
        // already moved.
        if(displayPage <= 0 || displayPage > pmgr.getCurrentContents().pageNum){
            return;
        }

        updatePageView(displayPage);
    }

    /**
     * @see android.app.Activity#onKeyDown(int, KeyEvent)
     */
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the five D-pad keys are passed to the root view; any other key returns false so the
        // caller can handle it.
        if (isNavigationKey(keyCode)) {
            // ダウンイベントの処理を委譲します
            result = rootView.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Activity#onResumeから呼び出してください.
     *
     */
    public final void onResume() {
        // A page switcher dialog still open across the pause resumes observing here.
        if (pageSwitcher != null) {
            pageSwitcher.startObserving();
        }

        // If streaming ended while paused, the download bar is hidden at once.
        if(! activity.isStreaming) {
            downloadProgressBar.setVisibility(View.GONE);
        }

        if(activity.isStreaming){

            // observerを再度設定します
            synchronized(this){
                // The flag keeps the data set observer from being registered twice, since onResume
                // can run many times.
                if (contentsDataObserver != null && observersRegistered == false) {
                    activity.streamingObserver.registerObserver(contentsDataObserver);
                    observersRegistered = true;
                }
                if (downloadObserver != null) {
                    activity.downloadServiceManager.addObserver(downloadObserver);
                }
            }
        }
    }

    /**
     * キーコードがナビゲーションキーかを判定します.
     *
     * @param keyCode キーコード
     * @return 判定結果
     */
    private static boolean isNavigationKey(int keyCode) {
        // Up, down, left, right and center on the D-pad count as navigation keys.
        switch(keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            return true;
        default:
            return false;
        }
    }

    /**
     * @see android.app.Activity#onKeyUp(int, KeyEvent)
     */
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is always consumed and returns true, even when the menus are already hidden
        // and hideMenu does nothing.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // 上下メニューを表示中なら背面キーは非表示に設定します
            hideMenu();
            result = true;
        } else if (isNavigationKey(keyCode)) {
            // イベントの処理を委譲します
            result = rootView.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Activity#onPauseから呼び出してください.
     *
     */
    public final void onPause() {
        if (pageSwitcher != null) {
            pageSwitcher.stopObserving();
        }

        // オブザーバを削除します
        synchronized(this){
            if (contentsDataObserver != null && observersRegistered) {
                activity.streamingObserver.unregisterObserver(contentsDataObserver);
                observersRegistered = false;
            }
            if (downloadObserver != null) {
                activity.downloadServiceManager.deleteObserver(downloadObserver);
            }
        }
    }

    /**
     * ページ切換ダイアログを表示します.
     */
    public final void showPageSwitcher() {
        // Every call builds a new dialog, and the reference is stored so updatePageSwitcher,
        // onResume and onPause can reach it while it is shown.
        pageSwitcher = new PageSwitcherDialog(activity);
        pageSwitcher.show();
        pageSwitcher.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field on dismiss turns updatePageSwitcher, onResume and onPause
                // into no-ops for the page switcher.
                pageSwitcher = null;
            }
        });
    }

    /**
     * 上下メニューが含まれたViewを取得します
     *
     * @return 上下メニューが含まれたView
     */
    public final View getRootView() {
        return rootView;
    }

    /**
     * ツールバーを表示します.
     */
    public final void showMenu() {
        // 上下メニューが既に表示されている場合は、タイマーの開始をリセットします
        if (isMenuShown()) {
            uiHandler.removeCallbacks(hideMenuRunnable);
        } else {
            menuAnimator.showNext();        // 上メニュー
            bottomAnimator.showNext();    // 下メニュー
        }

        // タイマーを開始します
        uiHandler.postDelayed(hideMenuRunnable, hideDelayMillis);
    }

    /**
     * ツールバーを隠します.
     */
    public final void hideMenu() {
        // Hiding when already hidden does nothing, and the auto-hide Runnable calls this same
        // method.
        if (isMenuShown()) {
            menuAnimator.showNext();        // 上メニュー
            bottomAnimator.showNext();    // 下メニュー
            uiHandler.removeCallbacks(hideMenuRunnable);
        }
    }

    /**
     * ツールバーが表示されているかを取得します.
     *
     * @return ツールバーが表示されている場合true
     */
    public final boolean isMenuShown() {
        // Only the top animator is checked, since every show and hide flips both animators
        // together.
        View currentView = menuAnimator.getCurrentView();
        return (null != currentView && currentView.getId() == R.id.viewer_menu_layout_area);
    }
}
