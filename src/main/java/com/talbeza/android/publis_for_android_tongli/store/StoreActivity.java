/*
 * Hosts the store screens of one tab, chosen by an integer identifier taken from the launching
 * intent. onCreate takes the application-wide managers, builds the root StoreActivityView for that
 * identifier, sizes the splash image, adds the configured child screens, and wires up the
 * extended-action and URI handlers. While the activity is resumed, it registers the URI extension
 * and the listener used by StoreActivityUtils.dispatch, and onPause removes both. The back key
 * pops child views while the root reports it is interactive.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.talbeza.android.publis_for_android_tongli.ExtendUriAction;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.UriAction;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$MainActivityInterface;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$OnStartUpNotifyInterface;

public class StoreActivity extends CustomActivity implements MainActivity$MainActivityInterface {

    @Override
    public void setSplashActive(boolean b) {
        // 何もしない
    }

    @Override
    public boolean registerStartUpNotify(MainActivity$OnStartUpNotifyInterface ifc) {
        // Start-up notifications are never registered here; the method returns false for every
        // caller.
        return false;
    }

    StoreActivityView activityView;

    /**
     * Read from the intent extra and defaults to 0. It selects the screen type, the initial screen
     * id and the initial view configuration.
     */
    int activityIdentifier;

    private ImplExtendActionInterfaceStoreScreenBaseView extendActionView;
    NetworkConnection networkConnection4;
    private BitmapDrawable bitmapDrawable1;
    private StoreExtendUriAction extendUriAction;
    private ImageView imageView1;

    MGDownloadManager downloadManager = null;
    MGDownloadServiceManager downloadServiceManager = null;
    MGFileManager fileManager = null;
    MGDatabaseManager databaseManager = null;
    MGTaskManager taskManager = null;
    MGPurchaseContentsManager purchaseManager2 = null;
    MGAccountManager accountManager = null;
    SyncManager syncManager = null;

    /**
     * Re-selects the initial tab for this activity's identifier. It is run by backToRoot, by a
     * pending refresh in onResume, and by StoreActivityUtils.dispatch.
     */
    private final StoreActivityUtils.StoreActivityUtilInterface utilInterface = new StoreActivityUtils.StoreActivityUtilInterface() {
        @Override
        public void execute() {
            activityView.checkTab(StoreConfig.getInitialScreenId(activityIdentifier));
        }
    };

    interface ContentsListCreatedListener {
        public void onContentsListCreated(StoreContentsArrayListCreater$ListCreateType listCreateType, List tagGroupList);
    }

    public static class StoreActivityUtils {
        interface StoreActivityUtilInterface {
            void execute();
        }

        /**
         * These static fields are shared by every StoreActivity instance. listener is non-null
         * only between onResume and onPause.
         */
        static boolean pendingRefresh = false;
        static StoreActivityUtilInterface listener = null;

        private StoreActivityUtils() {

        }

        /** リスナーが未登録の場合は、次回の onResume まで処理を保留する */
        public static void dispatch() {
            // While no activity is resumed, requests only set the flag, so several dispatches made
            // in that time lead to one execute in the next onResume.
            if (listener == null) {
                pendingRefresh = true;
                return;
            }
            listener.execute();
        }
    }

    @Override
    public void backToRoot() {
        super.backToRoot();
        // After the base class returns to the root, the initial tab is checked again.
        utilInterface.execute();
    }

    /**
     * Listener for StoreScreenBaseView
     */
    private final ImplExtendActionInterfaceStoreScreenBaseView.ExtendActionStoreScreenBaseViewListener extendActionListener = new ImplExtendActionInterfaceStoreScreenBaseView.ExtendActionStoreScreenBaseViewListener() {
        @Override
        public boolean onScreenRequested(StoreConfig$StoreScreenType nextScreenType, StoreViewBuilder$BuildViewInfo info) {
            // Before the new screen is pushed, child views are popped for as long as the root
            // reports it is interactive. This method always returns true.
            StoreScreenBaseView view = StoreViewBuilder.getInstance().createView(nextScreenType, info);
            while (activityView.isInteractive()) activityView.popChildView();
            activityView.pushChildView(view);
            return true;
        }
    };

    @Override
    public final void onResumeFromTab() {
        activityView.showSearch();
        activityView.getParentScreen();
    }

    @Override
    public boolean popBackStack() {
        // Only reports whether a child could be popped; it pops nothing itself.
        return activityView.isInteractive();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageCheckEnabled = false;

        PBApplication application = (PBApplication) getApplication();
        // アプリケーション中の唯一のインスタンスのManagerを、本Activityの（共通処理用の）Managerとして使う
        databaseManager = application.getDatabaseManager();
        fileManager = application.getFileManager();
        purchaseManager2 = application.getPurchaseContentsManager();
        downloadManager = application.getDownloadManager();
        downloadServiceManager = application.getDownloadServiceManager();
        taskManager = application.getTaskManager();
        accountManager = application.getAccountManager();
        syncManager = application.getSyncManager();
        networkConnection4 = application.getNetworkConnection();

        // ポジションを取得
        Intent intent = getIntent();
        // The identifier comes from this intent extra, and 0 is used when the extra is absent.
        activityIdentifier = intent.getIntExtra("MainActivity.ActivityIdentifer", 0);

        // BuildViewInfoを作成し、ViewBuilderに渡す
        StoreViewBuilder$BuildViewInfo info = new StoreViewBuilder$BuildViewInfo(this, downloadManager, fileManager, databaseManager, purchaseManager2,
                downloadServiceManager, taskManager, networkConnection4, accountManager, syncManager);
        info.setPosition(activityIdentifier);
        info.setTitle(application.getDeviceIdString());

        activityView = (StoreActivityView) StoreViewBuilder.getInstance().createView(StoreConfig.getScreenType(activityIdentifier), info);

        // The content view must be set before findViewById, because the ImageView is looked up in
        // the hierarchy of activityView.
        setContentView(activityView);

        imageView1 = (ImageView) findViewById(R.id.Tohs_fro);

        bitmapDrawable1 = (BitmapDrawable) getResources().getDrawable(R.drawable.splash);
        // 画面幅に合わせて、画像の縦横比を保ったまま ImageView のサイズを決める
        Display display1 = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm1 = new DisplayMetrics();
        display1.getMetrics(dm1);
        int width1 = dm1.widthPixels;
        int height1 = bitmapDrawable1.getBitmap().getHeight();
        int width2 = bitmapDrawable1.getBitmap().getWidth();
        // The height keeps the bitmap's aspect ratio at full screen width: a 600×400 bitmap on a
        // 1080-pixel-wide screen gives 400*1080/600 = 720. Multiplying before dividing avoids
        // losing precision in integer division, and a bitmap width of 0 would throw
        // ArithmeticException.
        imageView1.getLayoutParams().height = height1 * width1 / width2;
        imageView1.getLayoutParams().width = width1;

        ArrayList<StoreViewInfo> storeViewInfos = StoreConfig.loadStoreInitialConfig(activityIdentifier);
        // Every configured screen is added in order, and only the entry whose position equals the
        // initial screen id is marked initialized.
        for (StoreViewInfo storeViewInfo : storeViewInfos) {
            if (storeViewInfo.getPosition() == StoreConfig.getInitialScreenId(activityIdentifier)) {
                storeViewInfo.setInitialized(true);
            }
            activityView.addChildView(storeViewInfo);
        }
        activityView.getTopChild();

        // Screen requests from extendActionView reach extendActionListener, which replaces the
        // interactive children of activityView.
        extendActionView = new ImplExtendActionInterfaceStoreScreenBaseView(activityView, fileManager, purchaseManager2, databaseManager, downloadManager, downloadServiceManager,
                taskManager, networkConnection4, accountManager, syncManager);
        extendActionView.setListener(extendActionListener);
        // 使用するmanagerのセット
        extendUriAction = new StoreExtendUriAction(this, this);
        extendUriAction.setManagers(
                purchaseManager2,
                databaseManager,
                downloadManager,
                downloadServiceManager,
                fileManager,
                syncManager);
        extendUriAction.setExtendActionInterface(extendActionView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activityView != null) {
            activityView.refreshChildren();
        }

        // Clears the current item that StoreUtils holds statically once this activity is
        // destroyed.
        StoreUtils.setCurrentItem((MGOnlineContentsListItem) null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean result;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When the root is not interactive, the back key falls through to default
                // handling, so the result comes from super.onKeyDown.
                if (activityView.isInteractive()) {
                    result = activityView.popChildView();
                    break;
                }
                // fall through
            default:
                result = super.onKeyDown(keyCode, keyEvent);
                break;
        }

        return result;
    }

    @Override
    public void onPause() {
        Log.i("PUBLIS", "StoreActivity::onPause Called.");
        super.onPause();

        if (activityView != null) {
            activityView.onCancel();
        }

        // From now on, dispatch defers its work into pendingRefresh until the next onResume.
        StoreActivityUtils.listener = null;

        //ExtendUriAtion を削除
        UriAction.removeExtension(extendUriAction);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (activityView != null) {
            // onRestart runs before onStart and onResume, so after a restart the root gets onHide
            // first and then onShow.
            activityView.onHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ExtendUriAction を設定
        UriAction.addExtension(extendUriAction);

        Log.i("PUBLIS", "StoreActivity::onResume Called.");

        if (activityView != null) {
            activityView.onShow();
        }

        // The deferred refresh is consumed and run once, before the listener is set.
        if (StoreActivityUtils.pendingRefresh) {
            StoreActivityUtils.pendingRefresh = false;

            utilInterface.execute();
        }

        // The listener is set last, so dispatch calls made after this point run at once.
        StoreActivityUtils.listener = utilInterface;
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        Log.v("PUBLIS", "StoreActivity::onStop Called.");
        super.onStop();
    }

    /**
     * ExtendUriAction Extension
     */
    public static class StoreExtendUriAction extends ExtendUriAction {
        /**
         * Reads the activity's package-private manager fields to build screens. openWebView passes
         * the URL as the first string and the root view as the screen view, creates a titled web
         * view, pops the interactive children, pushes the web view and always returns true.
         */
        final StoreActivity activity;

        public StoreExtendUriAction(StoreActivity activity, final Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        public boolean openWebView(String urlString) {

            StoreViewBuilder$BuildViewInfo info = new StoreViewBuilder$BuildViewInfo(activity,
                    activity.downloadManager,
                    activity.fileManager,
                    activity.databaseManager,
                    activity.purchaseManager2,
                    activity.downloadServiceManager,
                    activity.taskManager,
                    activity.networkConnection4,
                    activity.accountManager,
                    activity.syncManager);
            info.setPosition(activity.activityIdentifier);
            info.setFirstString(urlString);

            info.setScreenView(activity.activityView);
            StoreScreenBaseView webView = StoreViewBuilder.getInstance().createView(StoreConfig$StoreScreenType.STORE_WEBVIEW_WITH_TITLE, info);
            while (activity.activityView.isInteractive()) activity.activityView.popChildView();
            activity.activityView.pushChildView(webView);
            return true;
        }
    }

}
