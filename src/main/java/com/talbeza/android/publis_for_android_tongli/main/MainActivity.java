/*
 * Hosts the app's tabbed main screen as an activity group. A splash view covers start-up, tab
 * activities run inside a local activity manager, and store, search, tag and news screens are laid
 * over the current tab as a single content view. It takes the shared managers from the
 * application, observes the network, download-service and purchase managers, and turns their
 * notices into dialogs, which are queued while paused and shown in onResume. Tabs are built in
 * onCreate, or after the first authentication result if the network is still starting. The splash
 * ends on a tab's start-up notice or a two-second fallback; any EULA dialog and pending URI are
 * handled after that.
 */
package com.talbeza.android.publis_for_android_tongli.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.ExtendUriAction;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.UriAction;
import com.talbeza.android.publis_for_android_tongli.common.ContentsInfo;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager$StorageUpdateResult;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.news.RSSItemCache;
import com.talbeza.android.publis_for_android_tongli.preference.SettingActivity;
import com.talbeza.android.publis_for_android_tongli.preference.SettingDownloadTargetActivity;
import com.talbeza.android.publis_for_android_tongli.promotion.PublisEnhancedCreateJsonAd$NetAdActionViewController;
import com.talbeza.android.publis_for_android_tongli.promotion.PublisEnhancedCreateJsonAd$NetAdActionViewController$NetAdActionViewControllerInterface;
import com.talbeza.android.publis_for_android_tongli.promotion.PublisEnhancedCreateJsonAd$NetAdJsonInfoAction;
import com.talbeza.android.publis_for_android_tongli.store.ContentsDetailView;
import com.talbeza.android.publis_for_android_tongli.store.StoreActivity;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig$StoreScreenType;
import com.talbeza.android.publis_for_android_tongli.store.StoreScreenBaseView;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$BuildViewInfo;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.util.DownloadErrDialogUtils;
import com.talbeza.android.publis_for_android_tongli.util.EulaTools;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * It acts as the Observer for the manager notices and as the radio-group listener for tab
 * selection.
 */
public class MainActivity extends ActivityGroup implements Observer, RadioGroup.OnCheckedChangeListener {

    /**
     * タブ内容Activityの起動や再表示について規定するIntentContentStartegyリスト
     */
    private final List<MainActivity$IntentContentStrategy> strategies = new ArrayList<MainActivity$IntentContentStrategy>();

    /**
     * スプラッシュ画面を指すView
     */
    View splashView;

    /**
     * タブ表示の上に重ねて表示しているコンテンツ画面のView
     */
    View contentView = null;

    /**
     * 現在選択されているタブ情報を保持します。
     */
    MainActivity$IntentContentStrategy currentStrategy;

    /**
     * The radio group of tab buttons. Its checked id is the same id each tab strategy matches on,
     * so checking a button selects the tab.
     */
    RadioGroup tabGroup;

    /**
     * ダウンロードの管理を行うクラスです。
     */
    MGDownloadManager downloadManager;

    /**
     * ファイル関係機能を管理するクラスです。
     */
    MGFileManager fileManager;

    /**
     * 書籍まわりのデータベース機能を管理するクラスです。
     */
    MGDatabaseManager databaseManager;

    /**
     * バックグランドタスクを管理するクラスです。
     */
    MGTaskManager taskManager;

    /**
     * サービスでのバックグランドダウンロードを管理するクラスです。
     */
    MGDownloadServiceManager downloadServiceManager;

    MGPurchaseContentsManager purchaseContentsManager;

    NetworkConnection networkConnection = null;

    MGAccountManager accountManager;

    SyncManager syncManager;

    /**
     * 端末のバックキーが押されたかどうかを保持するフラグです。
     */
    private boolean backPressed = false;

    /**
     * タブの表示準備が済んでいないことを示します。<br/>
     * 本フラグがtrueの場合、認証結果の通知を受けた時にタブの表示準備を行います。
     */
    private boolean tabsPending = false;

    /**
     * このクラスで処理するメッセージを集めたハンドラです。
     */
    final MainActivity$MainHandler handler = new MainActivity$MainHandler(this);

    /**
     * Created in onCreate. It is registered with UriAction in onStart and removed in onStop, so
     * store URIs reach this activity only while it is started.
     */
    private ExtendUriAction uriAction = null;

    /**
     * A URI waiting until the splash is gone and no EULA is required. loadPendingUri sets it, and
     * openPendingUri clears it once handled.
     */
    private Uri pendingUri = null;

    /**
     * Limits the low-storage warning to one showing per activity instance.
     */
    private boolean storageWarningShown = false;

    /**
     * Starts true, so notices that arrive before the first onResume are queued as dialogs. While
     * it is true, dispatchTouchEvent also swallows every touch.
     */
    boolean paused = true;

    // スプラッシュの表示開始時刻
    private long splashStartTime;

    /**
     * ダウンロード時のエラーダイアログ表示の制御を行うクラスです。
     */
    DownloadErrDialogUtils downloadErrDialogUtils = null;

    /**
     * 一時停止中に表示要求されたダイアログを、即時表示せずにこのオブジェクト内に登録します。
     * <p/>
     * 登録されたダイアログはMainActivity#onResume()時に表示します。
     */
    private final ArrayList pendingDialogs = new ArrayList();

    // ストレージ更新結果を受け取るレシーバー
    private BroadcastReceiver storageReceiver;

    /**
     * Installed in onResume and cleared in onPause. A promotion action opens its content only when
     * the contents id maps to a known online item. It goes through the handler, so any other
     * queued content, search or tag request is replaced.
     */
    private final PublisEnhancedCreateJsonAd$NetAdActionViewController$NetAdActionViewControllerInterface netAdActionListener = new PublisEnhancedCreateJsonAd$NetAdActionViewController$NetAdActionViewControllerInterface() {

        /**
         * プロモーションアクション実行のリスナ。
         */
        @Override
        public final void onAction(PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action) {
            if (action != null && action.getContentsId() != null) {
                MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(action.getContentsId());
                if (item != null) {
                    handler.sendOpenContent(item.contentsId);
                }
            }
        }
    };

    /**
     * ユーザーのタブ操作を伴わない、タブアイコンの選択動作を行うメソッドをまとめたクラスです。<br/>
     * ExternalMainAccessInterfaceに渡すインスタンスです。
     */
    private final ExternalMainAccessInterface$ExternalTabControlInterface externalTabControl = new ExternalMainAccessInterface$ExternalTabControlInterface() {

        // Checking the radio button fires onCheckedChanged, which switches tabs unless this tab is
        // already current. The overlay is then detached and its images released.
        @Override
        public final void selectTab(int id) {
            tabGroup.check(id);

            // コンテンツビューが存在して入れば消去しておく
            if (contentView != null) {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_content);
                frameLayout.removeView(contentView);

                if (contentView instanceof ViewGroup) {
                    // 再利用されないViewなので、処理済みのBitmapをRecycleする
                    ImageViewUtil.releaseImages((ViewGroup) contentView);
                }
                contentView = null;
            }
        }

        @Override
        public final void clearTab() {
            // Only acts if the current layout contains a popped_tab view.
            View vTmp = findViewById(R.id.popped_tab);
            if (vTmp != null) {
                vTmp.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Registered with a newly launched tab activity while the splash is up. When it fires, a
     * visible splash gives way to the current tab's view with focus set, and the pending URI is
     * tried in either case.
     */
    private final MainActivity$OnStartUpNotifyInterface startUpNotify = new MainActivity$OnStartUpNotifyInterface() {

        @Override
        public final void onStartUp() {
            if (isFinishing()) {
                return;
            }

            if (splashView.getVisibility() == View.VISIBLE) {    // スプラッシュ表示中のみ画面を表示してスプラッシュを終了する
                if (currentStrategy == null) {
                    // With no current tab there is nothing to reveal, so the splash stays and the
                    // pending URI is not tried.
                    return;
                }

                View currentView = currentStrategy.getView();
                currentView.setVisibility(View.VISIBLE);
                // 初期フォーカス設定
                ((View) currentView).setFocusableInTouchMode(true);
                currentView.requestFocus();
                ((ViewGroup) currentView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                finishSplashAndShowEulaIfNecessary();
            }
            openPendingUri();
        }
    };

    /**
     * ダウンロード保存先の設定画面を起動します。
     *
     * @param aContext コンテキスト
     */
    void openDownloadSettings(final Context aContext) {
        // ダウンロード保存先の設定画面を起動
        Intent aIntent = new Intent(aContext, SettingDownloadTargetActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an already running settings screen to the top instead
        // of stacking another copy.
        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(aIntent);
    }

    /**
     * While paused, the error is queued with its info so onResume can show it with the same result
     * code.
     */
    private void showNetworkErrorDialog(ObserverNotificationInfo info) {
        if (paused) {
            addDialog(MainActivity$DialogInfo$DialogType.SERVER_ERROR, info);
        } else {
            MGDialogManager.showErrorDialog(this, info.networkConnectionInfo.resultCode, null);
        }
    }

    /**
     * Queued dialogs keep their arrival order. Duplicates are not merged, so two identical notices
     * show two dialogs.
     */
    private void addDialog(MainActivity$DialogInfo$DialogType type, ObserverNotificationInfo info) {
        MainActivity$DialogInfo di = new MainActivity$DialogInfo(type, info);
        pendingDialogs.add(di);
    }

    /**
     * ストア画面を表示します。
     *
     * @param buildViewInfo 画面作成に使用する情報
     * @param screenType 表示する画面の種類
     */
    public void showStoreScreen(StoreViewBuilder$BuildViewInfo buildViewInfo, StoreConfig$StoreScreenType screenType) {

        // Replaces the single overlay: the old content view is detached, and the new store view
        // fills the whole frame.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_content);
        if (contentView != null) {
            frameLayout.removeView(contentView);
        }

        StoreViewBuilder.getInstance();
        StoreScreenBaseView storeView = StoreViewBuilder.createView(screenType, buildViewInfo);

        // layoutParamsを設定
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);

        frameLayout.addView(storeView, params);
        contentView = storeView;

        // This needs currentStrategy to be set. It animates from the current tab's view to the new
        // overlay.
        AnimationUtils.transitionViews(currentStrategy.getView(), contentView);
    }

    /**
     * Shows the EULA dialog only when one is required and the activity is not finishing. With
     * transition true, a one-shot observer on EulaTools finishes the activity on a false result
     * and otherwise opens the pending URI. With false, as in onResume, the dialog is shown without
     * that observer.
     */
    private void checkEulaThenSplash(boolean transition, DialogInterface.OnShowListener onShow) {
        if (!isFinishing()) {
            if (EulaTools.isEulaRequired(this, databaseManager)) {
                final EulaTools tools = EulaTools.getInstance();
                if (transition) {
                    tools.addObserver(new Observer() {
                        @Override
                        public void update(Observable aObserable, Object aObject) {
                            // The observer removes itself first, so a later EULA result does not
                            // reach it again.
                            tools.deleteObserver(this);

                            Boolean acceptObject = (Boolean) aObject;
                            if (!acceptObject) {
                                finish();
                            } else {
                                openPendingUri();
                            }
                        }
                    });
                }

                tools.showEulaDialog(this, this.databaseManager, onShow);
            }
        }
    }

    /**
     * Returns false only when an overlay, the current tab and its view all exist and both views
     * are VISIBLE. A missing piece or any view that is not visible counts as hidden.
     */
    private boolean isContentHidden() {
        if (contentView == null || currentStrategy == null || currentStrategy.getView() == null || //
                currentStrategy.getView().getVisibility() != View.VISIBLE || //
                contentView.getVisibility() != View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * 選択されたタブIDのActivityを起動または再表示し、表示Viewを入れ替えます。
     *
     * @param checkedId 選択されたタブID
     * @return 該当するタブがあればtrue
     */
    private boolean switchTab(final int checkedId) {
        // 現在のタブを隠す
        if (currentStrategy != null) {
            currentStrategy.hideView();
        }

        // Strategies are scanned in the order MainConfig added them, and the first whose
        // identifier equals checkedId wins. An unknown id leaves the old tab hidden by the step
        // above and returns false.
        for (final MainActivity$IntentContentStrategy content : this.strategies) {
            if (content.matches(checkedId)) {
                ExternalMainAccessInterface.clearTab();

                // This must be read before startActivityView, which starts the activity and would
                // make isActive true.
                boolean activityAlive = content.isActive();
                // The previous decor view. It is used below to swap the frame's child if the
                // manager now returns a different window.
                View oldView = content.getView();
                View newView = content.startActivityView();

                currentStrategy = content;

                if (activityAlive) // 既に起動済なら
                {
                    ((MainActivity$MainActivityInterface) content.getActivity()).onResumeFromTab();

                    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_content);
                    // The frame's child is swapped only when the manager returned a different
                    // decor view than the one stored before.
                    if (!oldView.equals(newView)) {
                        frameLayout.removeView(oldView);
                        frameLayout.addView(newView);
                    }
                } else {
                    // A tab activity launched while the splash is visible is told the splash is
                    // active.
                    if (splashView.getVisibility() == View.VISIBLE) {
                        ((MainActivity$MainActivityInterface) content.getActivity()).setSplashActive(true);
                    }

                    // 起動完了通知を受け取れない場合は、スプラッシュ表示開始から2秒経過後にスプラッシュを終了する
                    if (splashView.getVisibility() != View.VISIBLE || //
                            (splashView.getVisibility() == View.VISIBLE && !((MainActivity$MainActivityInterface) content.getActivity()).registerStartUpNotify(startUpNotify))) {
                        // The fallback is scheduled when the splash is already hidden or the tab
                        // refuses registerStartUpNotify. A successful registration leaves ending
                        // the splash to the start-up notice.
                        long endTime = this.splashStartTime + 2000L;
                        long currentTime = System.currentTimeMillis();
                        long restTime = endTime - currentTime;
                        // Example: with the splash shown at time t, endTime is t+2000. At t+500
                        // the finish is posted 1500 ms later. In landscape splashStartTime is 0,
                        // so restTime is negative and the finish is posted at once.
                        if (restTime <= 0) {
                            this.handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    finishSplashAndShowEulaIfNecessary();
                                }
                            });
                        } else {
                            this.handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    finishSplashAndShowEulaIfNecessary();
                                }
                            }, restTime);
                        }
                    }

                    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_content);
                    // A newly started tab's view is added to the frame. For a tab that was already
                    // alive, the frame already holds its view.
                    frameLayout.addView(newView);
                }

                // 現在表示する画面を表示
                View currentView = content.getView();
                // This runs for both new and re-selected tabs, because hideView made the view GONE
                // when another tab took over.
                currentView.setVisibility(View.VISIBLE);
                // 初期フォーカス設定
                ((View) currentView).setFocusableInTouchMode(true);
                currentView.requestFocus();
                ((ViewGroup) currentView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                return true;
            }
        }

        return false;
    }

    /**
     * 必要であれば利用規約を表示し、スプラッシュを終了します。
     */
    private void finishSplashAndShowEulaIfNecessary() {
        // When a EULA is required, the splash ends only once the EULA dialog is shown, and the
        // pending URI waits for acceptance. Otherwise the splash ends now and the URI opens unless
        // the activity is finishing.
        if (!isFinishing() && EulaTools.isEulaRequired(MainActivity.this, databaseManager)) {
            checkEulaThenSplash(true, new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface aDialogInterface) {
                    finishSplash2();
                }
            });
        } else {
            Log.i("PUBLIS", "MainActivity#finishSplashAndShowEulaIfNecessary end" + " isFinishing=" + isFinishing()
                    + ", or no need to show screen");
            finishSplash2();
            if (!isFinishing()) {
                openPendingUri();
            }
        }
    }

    final void showStorageErrorAndFinish() {
        // Reached from onResume and from the storage receiver when the storage update reports an
        // error.
        Toast.makeText(this, R.string.storage_msg_insufficient_memory, Toast.LENGTH_LONG).show();
        // Activityを終了。これ以降Activityは使用しないこと。
        finish();
    }

    /**
     * Takes the application's pending URL, if there is one, and replaces any URI not yet opened. A
     * null result leaves pendingUri as it was.
     */
    private void loadPendingUri() {
        PBApplication app = (PBApplication) this.getApplication();
        String sUri = app.consumePendingUrl();
        if (sUri != null) {
            this.pendingUri = Uri.parse(sUri);
        }
    }

    /**
     * Deferred while the splash is visible or a EULA is required. It is retried after the splash
     * ends, after EULA acceptance, on start-up notices and in onResume. pendingUri is cleared only
     * after handleUri returns, so a throw leaves it pending.
     */
    final void openPendingUri() {
        if (this.pendingUri == null) {
            return;
        }

        if (this.splashView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (EulaTools.isEulaRequired(this, this.databaseManager)) {
            return;
        }

        new UriAction(this).handleUri(this.pendingUri.toString());

        this.pendingUri = null;
    }

    /**
     * Runs at most once per instance: from onCreate, or from the first authentication result while
     * tabsPending is set. It overlays a loading view, lets MainConfig add the tab strategies and
     * opens the store tab. tabsPending is cleared even when the activity is finishing.
     */
    private void initTabs() {
        if (!isFinishing()) {
            // タブのコンテンツビューを追加
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // XMLからレイアウトを読み出す
            loadingView = inflater.inflate(R.layout.loading, null);
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams( //
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            // The loading view stays invisible until finishSplash2 shows it. onResume uses its
            // visibility to decide whether to re-check the EULA.
            addContentView(loadingView, layoutParams);
            loadingView.setVisibility(View.INVISIBLE);
            // 初期化
            MainConfig.init();

            tabGroup = (RadioGroup) findViewById(R.id.tab_group);
            tabGroup.setOnCheckedChangeListener(this);
            // MainConfigでIntentContentStrategyを追加
            MainConfig.addTabs(this.strategies, this, getLocalActivityManager());
            // 最初のタブ指定
            switchTab(R.id.tab_strategy_store);
            // switchTab has already set currentStrategy to the store tab. The onCheckedChanged
            // fired by this check therefore returns early instead of switching again.
            tabGroup.check(R.id.tab_strategy_store);
        }
        tabsPending = false;
    }

    private View loadingView;

    /**
     * Ends the splash once the current tab activity exists, checking again every 200 ms until it
     * does. With no current tab it only logs and stops. Once the tab is active, the splash is
     * hidden, its listeners cleared, the loading view shown and the tab told the splash is over.
     */
    final void finishSplash2() {
        if (isFinishing()) {
            return;
        }

        if (this.currentStrategy == null) {
            Log.w("PUBLIS", "MainActivity : finishSplash() mCurrentActivity is null");
            return;
        }
        // The retry has no limit; it reposts itself until the activity exists or the activity is
        // finishing.
        if (!this.currentStrategy.isActive()) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishSplash2();
                }
            }, 200L);
            return;
        }

        this.splashView.setVisibility(View.GONE);
        ViewUtil.clearListeners(this.splashView);

        loadingView.setVisibility(View.VISIBLE);

        ((MainActivity$MainActivityInterface) this.currentStrategy.getActivity()).setSplashActive(false);
    }

    /**
     * While paused it is queued with a null info; the version-up case in onResume never reads
     * info.
     */
    private void showVersionUpDialog() {
        if (paused) {
            addDialog(MainActivity$DialogInfo$DialogType.APPLICATION_VERSION_UP, null);
        } else {
            MGDialogManager.showMarketDialog((Context) this, (MGDialogManager.SingleBtnAlertDlgListener) null);
        }
    }

    /**
     * On back key-down, a pop event is either an existing overlay or a successful pop inside the
     * tab. Without one, the first press shows a toast and sets backPressed, and a second press in
     * a row finishes the activity. After a pop event, a visible overlay consumes the key here,
     * while a hidden one lets it go on to onKeyDown.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent aEvent) {
        switch (aEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                if (aEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    {
                        // コンテンツビューの表示中、またはタブ内の画面を戻せた場合は終了確認を行わない
                        boolean hasPopEvent = contentView != null
                                || (currentStrategy != null && currentStrategy.getActivity() != null
                                && ((MainActivity$MainActivityInterface) currentStrategy.getActivity()).popBackStack());

                        // Short-circuiting means popBackStack is called only when there is no
                        // overlay, so one press pops at most one level in the tab.
                        if (!hasPopEvent) {
                            if (!backPressed) {
                                // 1回目のバックキーでは、アプリ終了意思を確認
                                backPressed = true;
                                Toast.makeText(this, R.string.back_to_finish, Toast.LENGTH_SHORT).show();
                                return true;
                            }
                            // 続けてバックキーが押されたらアプリ終了
                            finish();
                            return true;
                        }

                    }
                    backPressed = false;

                    if (!isContentHidden()) {
                        return true;
                    }
                }
            }

        }
        // Back key-up leaves the flag alone, so the down, up, down sequence of two presses still
        // counts as consecutive.
        if (aEvent.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            // バックキー以外の時は初期化します
            backPressed = false;
        }
        return super.dispatchKeyEvent(aEvent);
    }

    /**
     * ユーザーのタッチイベントを処理します。一時停止中はタッチを無視します。
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent aTouchEvent) {
        // Any touch resets the back-to-exit confirmation, even a touch that is swallowed while
        // paused.
        backPressed = false;
        if (paused) {
            return true;
        }
        return super.dispatchTouchEvent(aTouchEvent);
    }

    @Override
    public boolean dispatchTrackballEvent(final MotionEvent aEvent) {
        backPressed = false;
        return super.dispatchTrackballEvent(aEvent);
    }

    /**
     * Re-selecting the current tab does nothing and keeps any overlay. Moving to another tab also
     * removes the overlay so the new tab is uncovered.
     */
    @Override
    public void onCheckedChanged(final RadioGroup aGroup, final int checkedId) {
        // 選択中のタブをクリックしても同じViewを表示
        if (currentStrategy != null) {
            if (currentStrategy.matches(checkedId)) {
                return;
            }
        }

        this.switchTab(checkedId);

        // コンテンツビューが存在して入れば消去しておく
        if (contentView != null) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_content);
            frameLayout.removeView(contentView);
            contentView = null;
        }
    }

    /**
     * The order matters. Managers are taken from the application before uriAction and the tabs use
     * them, and pendingUri is loaded early so the start-up path can open it. The splash is
     * installed only in portrait layouts. Tab setup waits while the network is still starting, and
     * observers are registered last.
     */
    @Override
    public void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        PBApplication app = (PBApplication) getApplication();

        this.databaseManager = app.getDatabaseManager();
        this.fileManager = app.getFileManager();
        this.purchaseContentsManager = app.getPurchaseContentsManager();
        this.downloadManager = app.getDownloadManager();
        this.downloadServiceManager = app.getDownloadServiceManager();
        this.networkConnection = app.getNetworkConnection();
        this.taskManager = app.getTaskManager();
        this.syncManager = app.getSyncManager();
        this.accountManager = app.getAccountManager();

        // pendingUrlをチェック
        loadPendingUri();

        // Store, search and tag URIs are routed to the handler, news to the news list, and store
        // or shelf requests also to tab selection.
        this.uriAction = new ExtendUriAction(this);
        this.uriAction.setManagers(this.purchaseContentsManager, this.databaseManager, this.downloadManager, this.downloadServiceManager, this.fileManager, this.syncManager);
        this.uriAction.setExtendActionInterface(new ExtendUriAction.ExtendActionInterface() {
            @Override
            public final void onStoreContent(String contentId) {
                handler.sendOpenContent(contentId);
            }

            @Override
            public final void onStoreSearch(String searchStr, String headerTitle) {
                handler.sendSearch(searchStr, headerTitle);
            }

            @Override
            public final void onStoreTag(String tagType, String tagValue, String headerTitle) {
                handler.sendTagGroup(tagType, tagValue, headerTitle);
            }

            @Override
            public final boolean canShowStore() {
                // Unlike the handler paths, this switches to the store tab, unwinds its back stack
                // and dispatches to the store synchronously, then reports true.
                ExternalMainAccessInterface.selectTab(R.id.tab_strategy_store);

                final MainActivity$IntentContentStrategy currentIt = MainActivity.this.currentStrategy;
                if (currentIt != null) {
                    Activity currentActivity = currentIt.getActivity();
                    if ((currentActivity instanceof StoreActivity) || (currentActivity instanceof SettingActivity)) {
                        MainActivity$MainActivityInterface mainActivityInterface = ((MainActivity$MainActivityInterface) currentActivity);
                        while (mainActivityInterface.popBackStack()) {
                            currentActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            currentActivity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        }
                    }
                }
                StoreActivity.StoreActivityUtils.dispatch();
                return true;
            }

            @Override
            public final boolean canShowNews() {
                handler.sendNewsList();
                return true;
            }

            @Override
            public final boolean canShowBookShelf() {
                ExternalMainAccessInterface.selectTab(R.id.tab_strategy_shelf);
                return true;
            }
        });

        // ここからスプラッシュ作成処理。
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // XMLからレイアウトを読み出す
        splashView = inflater.inflate(R.layout.splash, null);

        // In portrait the splash becomes the content view and its start time is recorded for the
        // two-second fallback. Otherwise a start time of 0 makes that fallback fire immediately.
        if (getResources().getBoolean(R.bool.boolIsPortrait)) {
            // コンテントビューにスプラッシュビューを追加
            setContentView(splashView);
            splashView.setVisibility(View.VISIBLE);
            splashStartTime = System.currentTimeMillis();
        } else {
            splashView.setVisibility(View.GONE);
            splashStartTime = 0;
        }


        RSSItemCache.observeNetwork(((PBApplication) getApplication()).getDeviceIdString());

        // tabsPending stays true while the network is still starting, so the first authentication
        // result delivered to update builds the tabs.
        if (!isFinishing()) {
            tabsPending = true;
            if (!networkConnection.isNetworkStarting()) {
                initTabs();
            }
        }

        // From here on, notices from these three managers reach update. They are removed again in
        // onPause once the activity is finishing.
        networkConnection.addObserver(this);
        this.downloadServiceManager.addObserver(this);
        this.purchaseContentsManager.addObserver(this);
        this.purchaseContentsManager.setContext(this);
        PBApplication application = (PBApplication) getApplication();
        application.getBillingManager().setMainActivity(this);

        downloadErrDialogUtils = new DownloadErrDialogUtils();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * When coming from dispatchKeyEvent, a back key arrives here only if the overlay or the tab
     * view is not visible. An interactive overlay pops one child view. Otherwise the overlay is
     * removed, its images released and the tab's view shown. Every back key is consumed, even with
     * no overlay.
     */
    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        if (aKeyCode == KeyEvent.KEYCODE_BACK && contentView != null) {
            if (isContentHidden()) {
                if (contentView instanceof ContentsDetailView) {
                    ContentsDetailView content = (ContentsDetailView) contentView;
                    if (content.isInteractive()) {
                        content.popChildView();
                        return true;
                    }
                } else if (contentView instanceof StoreScreenBaseView) {
                    StoreScreenBaseView content = (StoreScreenBaseView) contentView;
                    if (content.isInteractive()) {
                        content.popChildView();
                        return true;
                    }
                }

                // コンテンツビューを消去
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_content);
                frameLayout.removeView(contentView);

                if (contentView instanceof ViewGroup) {
                    // 再利用されないViewなので、処理済みのBitmapをRecycleする
                    ImageViewUtil.releaseImages((ViewGroup) contentView);
                }

                contentView = null;
                // This needs currentStrategy to be set; it brings the tab's view back as the
                // overlay goes away.
                this.currentStrategy.getView().setVisibility(View.VISIBLE);
            }
            return true;
        } else if (aKeyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(aKeyCode, aEvent);
    }

    /**
     * A new launch intent only refreshes pendingUri. The URI is opened later, such as in onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("PUBLIS", "MainActivity#onNewIntent()");

        super.onNewIntent(intent);
        loadPendingUri();
    }

    /**
     * Sets paused so later notices are queued as dialogs. It drops queued navigation requests and
     * detaches the promotion and tab-control hooks that onResume installs. When the activity is
     * finishing, it also cancels tasks, releases the purchase manager, removes the observers added
     * in onCreate and clears currentStrategy.
     */
    @Override
    protected void onPause() {
        Log.i("PUBLIS", "MainActivity#onPause()");

        super.onPause();
        paused = true;

        purchaseContentsManager.setHoldFlag();
        syncManager.enableSync();
        this.networkConnection.unRegisterReceiver();

        // storageReceiver is set only in the successful path of onResume, so it may be null here.
        // A fresh receiver is registered on each such resume.
        if (storageReceiver != null) {
            unregisterReceiver(storageReceiver);
            storageReceiver = null;
        }

        this.handler.cancelPending();

        PublisEnhancedCreateJsonAd$NetAdActionViewController.setActionInterface((PublisEnhancedCreateJsonAd$NetAdActionViewController$NetAdActionViewControllerInterface) null);

        ExternalMainAccessInterface.setTabControl(null);

        if (contentView != null && contentView instanceof ContentsDetailView) {
            ((ContentsDetailView) contentView).onCancel();
        }

        if (isFinishing()) {
            // このActivityのライフサイクルは終了に入りました。
            this.taskManager.cancelAllTasks();
            this.purchaseContentsManager.release();

            // 登録したObserverを解除。
            this.networkConnection.deleteObserver(this);
            this.networkConnection.unRegisterReceiver();
            this.downloadServiceManager.deleteObserver(this);
            this.purchaseContentsManager.deleteObserver(this);
            this.currentStrategy = null;

            RSSItemCache.reset();
        }
    }

    /**
     * Shows and clears the queued dialogs first, then checks storage. An error finishes the
     * activity and a settings request opens the download target screen. In either case the rest of
     * the resume work is skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // 一時停止中に要求されたダイアログを表示
        for (Iterator it = pendingDialogs.iterator(); it.hasNext(); ) {
            MainActivity$DialogInfo di = (MainActivity$DialogInfo) it.next();
            switch (di.type) {
                case APPLICATION_VERSION_UP:
                    MGDialogManager.showMarketDialog((Context) this, (MGDialogManager.SingleBtnAlertDlgListener) null);
                    break;
                case SERVER_ERROR:
                    MGDialogManager.showErrorDialog(this, di.info.networkConnectionInfo.resultCode, null);
                    break;
                case DOWNLOAD_ERROR:
                    MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(di.info.downloadingInfo.contentsId);
                    downloadErrDialogUtils.showDownloadError(this, di.info.downloadingInfo, item);
                    break;
            }
        }
        pendingDialogs.clear();

        boolean storageUpdated = true;

        // The update result picks the path. ERROR shows a toast and finishes, SETTING_REQUEST
        // opens settings, and any other result goes on.
        MGFileManager$StorageUpdateResult updateResult = this.fileManager.updateStorage(true);
        if (updateResult == MGFileManager$StorageUpdateResult.ERROR) {
            storageUpdated = false;
            showStorageErrorAndFinish();
        } else if (updateResult == MGFileManager$StorageUpdateResult.SETTING_REQUEST) {
            storageUpdated = false;
            openDownloadSettings(MainActivity.this);
        }

        // With storage usable, a pending authentication failure shows an error dialog instead of
        // the normal resume work. That dialog ends by clearing the flag, resetting the retry count
        // and finishing.
        if (storageUpdated) {
            // ストレージが使用可能である
            if (((PBApplication) getApplication()).isAuthPending()) {
                // 認証に失敗しているのでエラーを表示して終了
                MGDialogManager.showSingleButtonDialogWithCancel(this, getString(R.string.meilib_title_error) + "\n" + getString(R.string.meilib_auth_error_failed_to_authentication), getString(R.string.ok), true, new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
                    @Override
                    public final void onCancel() {
                        // Cancelling the dialog is handled exactly like pressing OK.
                        this.onClick();
                    }

                    @Override
                    public final void onClick() {
                        ((PBApplication) getApplication()).disableAuthPending();
                        purchaseContentsManager.resetRetryCount();
                        // 終える
                        finish();
                    }
                });
            } else {

                // A visible loading view means finishSplash2 has run, so the EULA is re-checked
                // without the transition observer.
                if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                    checkEulaThenSplash(false, null);
                }

                this.purchaseContentsManager.setCurrentContents((ContentsInfo) null);
                this.purchaseContentsManager.clearHoldFlag();
                this.networkConnection.startMonitoring();
                this.syncManager.startPendingSyncs();

                PublisEnhancedCreateJsonAd$NetAdActionViewController.setActionInterface(this.netAdActionListener);

                // Authentication is requested only once no EULA is required. A successful result
                // marks the network as no longer starting, which the RSS load check below depends
                // on.
                if (!EulaTools.isEulaRequired(this, this.databaseManager)) {
                    this.accountManager.requestAuth(new MGAccountManager.AccountManagerAuthListener() {

                        @Override
                        public final void onAuthFinished(boolean success, int responseCode, String description) {
                            if (success) {
                                networkConnection.resetNetworkStarting();
                            }
                        }

                        @Override
                        public final boolean onAuthError(int responseCode, String description) {
                            boolean bResult = false;
                            return bResult;
                        }
                    });
                }

                // RSS items are loaded only when no refresh is scheduled, the connection cache is
                // off and the network is no longer starting.
                if (!RSSItemCache.isRefreshScheduled() && !MGConnectionManager.isCacheEnabled() && !this.networkConnection.isNetworkStarting()) {
                    RSSItemCache.load(((PBApplication) getApplication()).getDeviceIdString());
                }

                // ストレージ更新結果のレシーバーを定義
                storageReceiver = new MainActivity$CustomReceiver(this);
                // ストレージ更新結果のインテントフィルターを取得
                IntentFilter filter = MGFileManager.getStorageIntentFilter();
                // レシーバーを登録
                this.registerReceiver(storageReceiver, filter);

                ExternalMainAccessInterface.setTabControl(this.externalTabControl);

                if (this.contentView != null && this.contentView instanceof ContentsDetailView) {
                    ((ContentsDetailView) this.contentView).onShow();
                }

                // Tried again here to cover URIs that arrived through onNewIntent after the splash
                // was already gone.
                openPendingUri();

                // ダウンロードを再開する
                downloadManager.startNextDownload();
                // 容量チェック
                final long availableSpaceInBytes = MGFileManager.getAvailableSpace();
                // The threshold is 500000 bytes. With 400000 bytes free the warning shows the
                // first time, and with 600000 it does not. storageWarningShown keeps it from
                // appearing again in this instance.
                if (availableSpaceInBytes <= 500000 && !storageWarningShown) {
                    // 空き容量不足の警告は一度だけ表示する
                    storageWarningShown = true;
                    Log.e("PUBLIS", "### SD free area is not enough. SD free size=" + availableSpaceInBytes);
                    MGDialogManager.showSingleButtonDialogWithCancel(this, getString(R.string.storage_warning_title) + "\n" + getString(R.string.storage_warning_message), getString(R.string.ok), true, null);
                }
            }
        }
    }

    /**
     * Installs the tab control and network monitoring here as well as in onResume. It registers
     * uriAction so store URIs reach this activity until onStop removes it.
     */
    @Override
    protected void onStart() {
        Log.i("PUBLIS", "MainActivity#onStart()");
        super.onStart();

        if (this.contentView != null && this.contentView instanceof ContentsDetailView) {
            ((ContentsDetailView) this.contentView).onHide();
        }

        ExternalMainAccessInterface.setTabControl(this.externalTabControl);
        this.networkConnection.startMonitoring();
        UriAction.addExtension(this.uriAction);

        this.purchaseContentsManager.initHandlerThreads();
    }

    @Override
    protected void onStop() {
        UriAction.removeExtension(this.uriAction);

        super.onStop();
    }

    /**
     * Every notice is cast to ObserverNotificationInfo. For authentication results, code -17 shows
     * the version-up dialog and any other code shows the network error dialog. For content update
     * results, -17 also shows the version-up dialog, but other codes show an error only when the
     * update failed. Download notices are posted to the handler so the dialog choice runs on its
     * thread.
     */
    @Override
    public void update(Observable aObservable, Object aData) {
        final ObserverNotificationInfo info = (ObserverNotificationInfo) aData;

        if (info.type == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER) {
            // ネットワーク接続状態が変わった
            if (info.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.AUTH_RESULT) {
                // -17: アプリのバージョンアップが必要
                if (info.networkConnectionInfo.resultCode == -17) {
                    showVersionUpDialog();
                } else {
                    showNetworkErrorDialog(info);
                }

                // After a still-starting network in onCreate, the tabs are built on the first
                // authentication result, whatever its code.
                if (this.tabsPending) {
                    // タブの表示準備
                    initTabs();
                }
            } else if (info.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.UPDATE_CONTENTS_RESULT) {
                if (info.networkConnectionInfo.resultCode == -17) {
                    showVersionUpDialog();
                } else if (!info.networkConnectionInfo.updateResult) {
                    showNetworkErrorDialog(info);
                }
            }
        } else if (info.type == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) { // ダウンロード中オブザーバーからの通知
            // Only the downloaded notify type is acted on, and it is reported through the
            // download-error dialog utility. While paused it is queued with its info instead.
            if (info.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) { // ダウンロード完了通知
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (paused) {
                            addDialog(MainActivity$DialogInfo$DialogType.DOWNLOAD_ERROR, info);
                        } else {
                            MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(info.downloadingInfo.contentsId);
                            downloadErrDialogUtils.showDownloadError(MainActivity.this, info.downloadingInfo, item);
                        }
                    }
                });
            }
        }
    }
}
