/*
 * Sets up the application's shared managers once, at startup. This happens only in the owner
 * user's main process; in any other process or user the fields stay null. It loads a native
 * library, builds each manager, and then hands them references to one another. After that it
 * starts sync, services and network monitoring. Observers on purchases and sync keep the bookshelf
 * in step with downloaded and purchased content. Authentication starts at once, or only after the
 * EULA observer reports consent. A pending URL and an auth-pending flag are shared under the
 * instance lock, and both device ids are fetched lazily and cached.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.bookshelf.BookshelfDB;
import com.talbeza.android.publis_for_android_tongli.bookshelf.BookshelfDB$PresetShelfBuilder;
import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfUtils;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ContentsStatus;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadService;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.gcm.GCMManager;
import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingManager;
import com.talbeza.android.publis_for_android_tongli.news.RSSItemCache;
import com.talbeza.android.publis_for_android_tongli.preference.AccountAuthEventObserver;
import com.talbeza.android.publis_for_android_tongli.preference.PublisPreferenceManager;
import com.talbeza.android.publis_for_android_tongli.promotion.PublisBackgroundNotificationService;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.sync.SyncNotifyData;
import com.talbeza.android.publis_for_android_tongli.util.DidUtils;
import com.talbeza.android.publis_for_android_tongli.util.EulaTools;
import com.talbeza.android.util.MultipleUsersUtils;
import com.talbeza.android.util.TextToSpeechManager;
import com.talbeza.netad.Config;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class PBApplication extends Application implements PBContext {

 private MGFileManager fileManager;
 /**
  * Filled on the first call to getDeviceIdString and reused afterwards; volatile so a value stored
  * by one thread is seen by the others.
  */
 private volatile String deviceId;
 private volatile String deviceUniqueId;
 MGDatabaseManager databaseManager;
 private MGDownloadServiceManager downloadServiceManager;
 private NetworkConnection networkConnection;
 private MGDownloadManager downloadManager;
 private MGAccountManager accountManager;
 MGPurchaseContentsManager purchaseContentsManager;
 private MGTaskManager taskManager;
 private BillingManager billingManager;
 /**
  * One-shot slot guarded by the instance lock: setPendingUrl stores it and consumePendingUrl hands
  * it out once.
  */
 private String pendingUrl = null;
 /**
  * Read and written only through the synchronized enable, disable and isAuthPending methods.
  */
 private boolean authPending = false;
 private BroadcastReceiver broadcastReceiver = null;
 SyncManager syncManager;


 /**
  * デバイスUniqueID取得
  */
 private String getDeviceUniqueId() {

  // Lazy cache: if two threads arrive before the first store, both call DidUtils and the later
  // write is the one kept.
  if( this.deviceUniqueId != null ) {
   return this.deviceUniqueId;
  }
  this.deviceUniqueId = DidUtils.getDeviceUniqueId(this);
  return this.deviceUniqueId;
 }


 /**
  * This and the other manager getters return null in processes where onCreate skipped
  * initialisation, because the fields are assigned only inside the owner and main-process branch.
  */
 public final MGDatabaseManager getDatabaseManager(){
  return this.databaseManager;
 }

 public final synchronized void setPendingUrl(String url){
  this.pendingUrl = url;
 }

 public final MGFileManager getFileManager(){
  return fileManager;
 }

 public final String getDeviceIdString(){
  if(deviceId != null){
   return deviceId;
  }
  deviceId = DidUtils.getDeviceId(this);
  return deviceId;
 }

 public final MGDownloadServiceManager getDownloadServiceManager() {
  return this.downloadServiceManager;
 }

 public final NetworkConnection getNetworkConnection() {
  return this.networkConnection;
 }

 public final MGDownloadManager getDownloadManager() {
  return this.downloadManager;
 }

 public final MGAccountManager getAccountManager() {
  return this.accountManager;
 }

 public final MGTaskManager getTaskManager() {
  return this.taskManager;
 }

 public final MGPurchaseContentsManager getPurchaseContentsManager() {
  return this.purchaseContentsManager;
 }

 public final BillingManager getBillingManager(){
  return this.billingManager;
 }

 /**
  * Authentication is started by restarting the network connection; onCreate calls this directly,
  * or from the EULA observer once consent arrives.
  */
 final void startAuth() {

  Log.v("PUBLIS", "## PBApplication::startAuth");
  this.networkConnection.restartNetworkConnection();
  return;
 }

 /**
  * Reading and clearing happen under one lock, so a URL set once is returned to only one caller;
  * later calls get null until a new URL is set.
  */
 public final synchronized String consumePendingUrl(){
  String url = this.pendingUrl;
  this.pendingUrl = null;
  return url;
 }

 public final synchronized void enableAuthPending(){
  this.authPending = true;
 }

 public final synchronized void disableAuthPending(){
  this.authPending = false;
 }

 public final synchronized boolean isAuthPending() {
  return authPending;
 }

 @Override
 public void onCreate(){

  Log.i("PUBLIS", "PBApplication.onCreate()");
  super.onCreate();

  // Only the owner user initialises anything; for other users onCreate does nothing beyond
  // super.onCreate.
  boolean ownerUser = MultipleUsersUtils.isOwnerUser(this);


  boolean mainProc = false;

  // A process counts as main only if its pid matches this one and its name equals the package
  // name. Services running in separate processes therefore skip the whole setup.
  if(ownerUser){
   //first process
   int myPid = android.os.Process.myPid();
   ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
   for (ActivityManager.RunningAppProcessInfo info: am.getRunningAppProcesses()){
    if(info.pid == myPid && info.processName.equals("com.talbeza.android.publis_for_android_tongli")){
     mainProc = true;
     break;
    }
   }
   if(mainProc){
    // The native library is loaded by name before any manager is constructed.
    System.loadLibrary("mgv");
    Log.i("PUBLIS", "PBApplication.initApp()");
    {
     PublisPreferenceManager.initialize(this);

     // Construction comes first, with the device ids fetched here filling both caches.
     // Cross-references are set only after every manager exists, since download and purchase
     // managers each need the other.
     this.databaseManager = new MGDatabaseManager(this);
     this.fileManager = new MGFileManager(this, getDeviceIdString(), getDeviceUniqueId());
     this.downloadServiceManager = new MGDownloadServiceManager(this, getDeviceIdString());
     this.purchaseContentsManager = new MGPurchaseContentsManager(this, getDeviceIdString());
     this.networkConnection = new NetworkConnection(this, getDeviceIdString());
     this.downloadManager = new MGDownloadManager(this, getDeviceIdString());
     this.accountManager = new MGAccountManager(this, getDeviceIdString());
     this.taskManager = new MGTaskManager(this, getDeviceIdString(), getDeviceUniqueId());
     this.billingManager = new BillingManager(this);
     this.syncManager = new SyncManager(this);

     // GCM通知処理
     GCMManager gcmManager = new GCMManager(this, this.databaseManager, getDeviceIdString());
     gcmManager.attachNetwork(this.accountManager, this.networkConnection);


     // Wiring phase. The database manager is given to the connection and file managers before
     // updateStorage runs, and the purchase manager is initialised only after the network
     // connection has its account and purchase managers.
     MGConnectionManager.setDatabaseManager(this.databaseManager);
     this.fileManager.setDatabaseManager(this.databaseManager);
     this.fileManager.updateStorage(true);
     this.taskManager.setManagers(this.fileManager, this.downloadManager, this.databaseManager);
     this.downloadManager.setManagers(this.fileManager, this.databaseManager, this.purchaseContentsManager, this.taskManager, this.accountManager, this.downloadServiceManager, this.networkConnection);
     this.purchaseContentsManager.setManagers(this.databaseManager, this.fileManager, this.downloadManager, this.taskManager, this.accountManager, this.billingManager, this.syncManager, this.networkConnection);
     this.databaseManager.setContentsManager(this.purchaseContentsManager);
     this.accountManager.setManagers(this.databaseManager, this.taskManager);
     this.accountManager.addObserver(new DialogDisplayInterpreter(this));
     accountManager.addObserver(new AccountAuthEventObserver(this, networkConnection, syncManager, purchaseContentsManager));
     MGConnectionManager.setCookies((HashMap<String, String>)null);
     this.downloadServiceManager.init(this.purchaseContentsManager, this.databaseManager, this.fileManager);
     this.networkConnection.init(this.accountManager, this.purchaseContentsManager);
     // Runs after setManagers and networkConnection.init above, so the purchase manager already
     // holds every collaborator it was given.
     this.purchaseContentsManager.initialize();
     this.billingManager.setManagers(this.taskManager, this.accountManager);

     this.syncManager.initialize(this.fileManager,
       this.purchaseContentsManager,
       this.databaseManager,
       this.accountManager,
       this.networkConnection,
       this.downloadManager,
       this.downloadServiceManager,
       this.getDeviceIdString());
     // Called only after initialize has received all of its managers.
     this.syncManager.awaitStartup();

     // for news function
     RSSItemCache.init(this.networkConnection, this.databaseManager);

     // the ad views keep their ads in the app's own folder, as the update notification service does
     Config.setFilePath(SLIM.DATA_PATH + "adconfig.plist");

     //start remove notification service
     startService(MGDownloadService.createRemoveNotificationIntent(this));
     // update notifications of the store
     startService(new Intent(this, PublisBackgroundNotificationService.class));

     // 本棚情報をプリセット
     new BookshelfDB(
       this.getApplicationContext(), this.databaseManager, this.purchaseContentsManager, this.networkConnection,
                   new BookshelfDB$PresetShelfBuilder(){
                    @Override
                    public void build(){
                    }
                   });
     BookshelfDB.loadPresetArrays();
     // The shelf is updated from three kinds of purchase notification: a finished download, a
     // status change, and a received contents list.
     this.purchaseContentsManager.addObserver(new Observer(){
      @Override
      public void update(Observable observable, Object arg) {
       // update received
       if (((ObserverNotificationInfo)arg).type == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
        ObserverNotificationInfo$DownloadingInfo info = ((ObserverNotificationInfo)arg).downloadingInfo;
        // Download notifications without details are ignored.
        if (info == null) {
         return;
        }
        String contentId = info.contentsId;
        switch (info.notifyType) {
        case DOWNLOADINGINFO_DOWNLOADED:
         // Only a result of 0 puts the content on the shelf; any other result leaves the shelf
         // unchanged.
         if (info.result == 0) {
          ShelfUtils.addContentToShelf(contentId, PBApplication.this.databaseManager);
         }
         break;
        }
       } else if (((ObserverNotificationInfo)arg).type == ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER) {
        // Content joins the shelf as soon as progressive downloading starts, as well as when it is
        // purchased and fully downloaded.
        if (((ObserverNotificationInfo)arg).contentsStatusInfo.status == ContentsListStatus$ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING
         || ((ObserverNotificationInfo)arg).contentsStatusInfo.status == ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED) {
         ShelfUtils.addContentToShelf(((ObserverNotificationInfo)arg).contentsStatusInfo.contentsId, PBApplication.this.databaseManager);
        }
       } else if (((ObserverNotificationInfo)arg).type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
        // While a CONTENT or MAIN_SHELF sync is running, contents-list notifications are ignored.
        // Otherwise only a completed list with status 0 triggers a full purchased-contents sync.
        if (!PBApplication.this.syncManager.isRunning(SyncConfig$SyncType.CONTENT)
         && !PBApplication.this.syncManager.isRunning(SyncConfig$SyncType.MAIN_SHELF)) {
         if (((ObserverNotificationInfo)arg).contentsListInfo.completed && ((ObserverNotificationInfo)arg).contentsListInfo.status == 0) {
          ShelfUtils.syncPurchasedContents(PBApplication.this.databaseManager);
         }
        }
       }
      }
     });
     // Listens only for CONTENTSLIST_USER_DEPEND sync. The shelf is re-synced when no CONTENT or
     // MAIN_SHELF sync runs, the purchase manager is idle, and the notification is not SYNC_START
     // but has RESULT_OK; for example, a finished sync with RESULT_OK while the purchase manager
     // is busy is skipped.
     this.syncManager.addObserver(
       new Observer(){
        @Override
        public void update(Observable observable, Object arg) {
         SyncNotifyData data = (SyncNotifyData) arg;
         if (!PBApplication.this.syncManager.isRunning(SyncConfig$SyncType.CONTENT)
          && !PBApplication.this.syncManager.isRunning(SyncConfig$SyncType.MAIN_SHELF)
          && !PBApplication.this.purchaseContentsManager.isBusy()) {
          if (data.state != SyncNotifyData.State.SYNC_START && data.result == SyncNotifyData.Result.RESULT_OK) {
           ShelfUtils.syncPurchasedContents(PBApplication.this.databaseManager);
          }
         }
        }
       }, SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND
       );

     // Applies the account state as it already is at startup, since the observer registered
     // earlier only reacts to later events.
     AccountAuthEventObserver accountAuthEventObserver = new AccountAuthEventObserver(this, this.networkConnection, this.syncManager, this.purchaseContentsManager);
     accountAuthEventObserver.processCurrentState();
     ApplicationInfo info;
     try {
      info = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES).applicationInfo;
      int flags = info.flags;
     } catch (PackageManager.NameNotFoundException e) {
      Log.e("PUBLIS", e.toString());
     }

     // コネクションマネージャ開始
     this.networkConnection.startMonitoring();

     // EULA同意が不要な場合はそのまま認証
     if(!EulaTools.isEulaRequired(this, this.databaseManager)){
      // Returning here skips registering the EULA observer.
      startAuth();
      return;
     }

     // EULA同意の通知を受けてから認証を行う
     final EulaTools tools = EulaTools.getInstance();
     // The observer removes itself on the first true notification, so startAuth runs once; false
     // notifications leave it registered.
     tools.addObserver(new Observer(){

      @Override
      public void update(Observable observable, Object data) {
       if((Boolean)data){
        tools.deleteObserver(this);
        PBApplication.this.startAuth();
       }
      }
     });
    }
   }
  }
 }

 @Override
 public void onTerminate(){

  super.onTerminate();

  // Teardown resets static state and releases the receiver and database reference held by the
  // connection classes, then shuts down text-to-speech.
  MGPurchaseContentsManager.resetContentsListState();

  MGTaskManager.doNothing();

  this.networkConnection.unRegisterReceiver();

  MGConnectionManager.clearDatabaseManager();

  TextToSpeechManager.getInstance().shutdown();

  // The field is cleared after unregistering, so a second pass does not unregister the same
  // receiver again.
  if (null != broadcastReceiver) {
   unregisterReceiver(broadcastReceiver);
   broadcastReceiver = null;
  }
 }
 /**
  * Null outside the main process, like the other manager getters.
  */
 public final SyncManager getSyncManager() {
  return syncManager;
 }
}
