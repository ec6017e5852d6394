/*
 * Runs in-app purchases and restores and publishes each outcome as a BillingPurchaseResult to its
 * Observable observers. The constructor creates a BillingService and gives it the handler, and the
 * handler (BillingManager$2) turns replies into results. setManagers must supply the task and
 * account managers before a nonce, verify or session-timeout path runs. purchaseItem and
 * restorePurchase start BillingPurchaseActivity, with billingReady and restoreState guarding
 * against overlapping runs; that activity reports back through setActivityResult and
 * resetPurchaseFlow, and both check the call stack. Activities and the package manager are held
 * only by WeakReference.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Observable;

/**
 * アプリ内課金のメイン処理を実装するクラスです。
 *
 */
public class BillingManager extends Observable {
    /**
     * These are the parameter types of Activity.startIntentSenderForResult (IntentSender, request
     * code, fill-in Intent and three flag ints), and they are used for the reflective lookup.
     */
    private final static Class[] intentSenderParamTypes = new Class[] {
        IntentSender.class, Integer.TYPE, Intent.class, Integer.TYPE, 
        Integer.TYPE, Integer.TYPE };

    MGTaskManager                taskManager     = null;
    MGAccountManager             accountManager  = null;
    /**
     * Launches one purchase PendingIntent; startIntentSender releases it after sending.
     */
    WeakReference                resultActivity  = null;
    /**
     * Used only for error dialogs after failed re-authentication; setMainActivity accepts only a
     * MainActivity.
     */
    WeakReference                mainActivity    = null;
    WeakReference                   packageManagerRef   = null;
    /**
     * purchaseItem sets this false so a second purchase cannot start, and resetPurchaseFlow sets
     * it back.
     */
    private boolean              billingReady    = true;
    /**
     * Stays -1 until updateMarketVersionCode runs. Since -1 is at most 2002306, code 0 follows the
     * older-store rule until then.
     */
    int                          marketVersionCode   = -1;
    /**
     * Starts as ERROR, so a code-0 message on an older store is reported as 105 unless
     * setActivityResult stored another value.
     */
    private BillingPurchaseActivity.ActivityResult activityResult = BillingPurchaseActivity.ActivityResult.ERROR;
    
    protected final String     createCheckoutPath = SLIM.buildUrl("android_checkouts/create");
    protected final String     verifyCheckoutPath = SLIM.buildUrl("android_checkouts/verify");
    
    /**
     * NOTHING_TO_DO lets restorePurchase start at once; RESTORING or RETRY_RESTORE makes it queue
     * one retry. Handler cases 6, 101 and 107 move the state on.
     */
    BillingManager$RestoreRequestState restoreState = BillingManager$RestoreRequestState.NOTHING_TO_DO;

    /**
     * 受信したMessageを処理するHandlerオブジェクトです。
     */
    final Handler               handler = new BillingManager$2(this);
    private BillingService          service;
    
    public BillingManager(Context context) {
        //サービスを作成
        service = new BillingService(context, this);
        //Handlerを通知
        BillingService.setResponseHandler(handler);
        // Only a weak reference is kept, so updateMarketVersionCode skips its work once the
        // package manager is collected.
        packageManagerRef = new WeakReference(context.getPackageManager());
    }
    
    /*
     * BillingPurchaseActivityを起動します。
     * ・isRestartがfalseの時:購入処理
     * ・isRestartがtrueの時:復元処理
     */
    private static void startBillingActivity(Context context, BillingRequestId productId, boolean isRestart) {
        String logMsg = "";
        logMsg = "android_product_id :" + productId.pid;
        Log.debug();
        
        // A context that is not an Activity is rejected with ClassCastException before anything
        // starts.
        if(context instanceof Activity) {
            //購入処理を開始
            Intent intent = new Intent(context, BillingPurchaseActivity.class);
            //intentに情報を格納
            intent.putExtra("extra_product_id", productId);
            intent.putExtra("extra_is_restart_billing", isRestart);
            context.startActivity(intent);
        }
        else {
            throw new ClassCastException("This context is not Activity context.");
        }
    }

    /*
     * 認証エラー時にジョブをメッセージ化し、再認証後に再実行するよう要求します。
     */
    static void handleSessionTimeout(BillingManager manager, Object job) {
        Log.debug();
        ArrayList messages = new ArrayList();
        // Type 1 reruns nonce creation and type 2 reruns receipt verification; any other job keeps
        // -1, which the handler's default case drops.
        int type = -1;
        if(job instanceof IBillingGenerateNoncePostJob) {
            type = 1;
        }
        else if(job instanceof IBillingPurchaseStateChangedJob) {
            type = 2;
        }
        // obtainMessage ties the message to this manager's handler, so resending it after auth
        // reaches BillingManager$2.
        messages.add(manager.handler.obtainMessage(type, job));
        if(messages.size() <= 1) {
            String logMsg = "(billing)>>>> Execute auth() : " + Integer.toString(messages.size());
            Log.debug();
            manager.accountManager.requestAuth(new BillingManager$1(manager, messages));
        }
        else {
            String logMsg = "(billing)>>>> Not execute auth() : " + Integer.toString(messages.size());
            Log.debug();
            // auth()は実行しない
        }
        Log.debug();
    }
    
    /**
     * Walks the stack from the innermost frame, skipping frames whose class name contains
     * BillingManager's name, nested classes included. The first other frame must contain clsName,
     * or a RuntimeException is thrown. Example: setActivityResult called from
     * BillingPurchaseActivity passes, and called from another activity it throws.
     */
    private static void ensureCalledFrom(String clsName) { // 特定のクラスから呼びされているかを判定します。
        
        final Throwable throwable = new Throwable();
        StackTraceElement[] elems = throwable.getStackTrace();
        for (StackTraceElement elem : elems) {
            
            String actualClass = elem.getClassName();
            String logMsg = "(billing)>>> " + "invoking from:" + actualClass;
            Log.debug();
            if(actualClass.contains(BillingManager.class.getName())) {
                continue;
            }
            if(actualClass.contains(clsName)) {
                return;
            }
            throw new RuntimeException("Method can only be invoked from BillingPurchaseActivity class.");
        }
        return;
    }

    /*
     * Google Playの課金サービスのバージョンコードを取得します。
     */
    static void updateMarketVersionCode(BillingManager manager) {
        PackageManager packageManager = (PackageManager) manager.packageManagerRef.get();
        if(packageManager != null) {
            //GooglePlayサービスが利用可能か確認
            ResolveInfo info = packageManager.resolveService(new Intent("com.android.vending.billing.MarketBillingService.BIND"), 0);
            if(info == null) {
                Log.critical();
            }
            else {
                try
                {
                    // Stores the version code of the package that hosts the billing service, for
                    // buildPurchaseResult's code-0 rule.
                    manager.marketVersionCode = packageManager.getPackageInfo(info.serviceInfo.packageName, 0).versionCode;
                    String logMsg = "(billing)AndroidMarketVersionCode:" + Integer.toString(manager.marketVersionCode);
                    Log.debug();
                }
                catch(PackageManager.NameNotFoundException ne){
                    final StringBuilder logMsg = new StringBuilder();
                    logMsg.append("(billing)")
                          .append(ne.getClass().getName())
                          .append(":")
                          .append((ne.getMessage() != null) ? (ne.getMessage()):(""));
                    Log.critical();
                    ne.printStackTrace();
                }
            }
        }
    }

    /**
     * Fires the purchase PendingIntent from resultActivity. It uses startIntentSenderForResult
     * with request code 999, found by reflection, so the result returns to that activity; if the
     * lookup fails it falls back to PendingIntent.send, which returns no result. A null
     * resultActivity does nothing.
     */
    final void startIntentSender(Activity resultActivity, PendingIntent intent, Intent fillInIntent) {
        Log.debug();
        if(resultActivity != null) {
            //billing処理のactivityがないとresultを受け取れないので事前チェックを行う
            //インテントを送信
            Method startIntentSenderMethodForResult = null;
            try {
                startIntentSenderMethodForResult = resultActivity.getClass().getMethod(
                        "startIntentSenderForResult", intentSenderParamTypes);
            } catch (SecurityException e) {
                // そのメソッドは使わない
            } catch (NoSuchMethodException e) {
                // そのメソッドは使わない
            }
            if (startIntentSenderMethodForResult != null) { // それは使えるメソッド?
                try {
                    // 使える
                    startIntentSenderMethodForResult.invoke(resultActivity, intent.getIntentSender(), 999, fillInIntent, 0, 0, 0);
                } catch (Exception e) {
                    Log.error();
                }
            }
            else {
                // 使えない
                try {
                    intent.send(resultActivity, 0, fillInIntent);
                } catch (PendingIntent.CanceledException e) {
                    Log.error();
                }
            }
            
            
            //resultActivityの参照を解放
            this.resultActivity.clear();
            this.resultActivity = null;
            Log.debug();
        }
    }
    
    /**
     * A non-null JSON string becomes one PurchasedData (with -1 as its second argument) before
     * buildPurchaseResult runs, and null JSON gives a null list. purchaseItem, for instance,
     * passes a content id here with code 105.
     */
    protected final BillingPurchaseResult createPurchaseResult(int msg, String dataJson) {
        BillingPurchaseResult result = null;
        if (dataJson != null) {
            ArrayList purchaseList = new ArrayList();
            purchaseList.add(new BillingPurchaseResult.PurchasedData(dataJson, -1));
            result = buildPurchaseResult(msg, purchaseList);
        }
        else {
            result = buildPurchaseResult(msg, (ArrayList) null);
        }
        return result;
    }
    
    /*
     * 通知メッセージから購入結果を生成します。
     */
    protected final BillingPurchaseResult buildPurchaseResult(int msg, ArrayList purchasedList) {
        
        // 1100 is the default result, and only codes 0, 4 and 6 can become 1000.
        int result = 1100;
        Log.debug();
        switch(msg) {
        case 0:
            // Version 2002306 with ERROR gives msg 105 and result 1100. The same version with
            // another activity result, or version 2002307, gives msg 0 and result 1000.
            if(marketVersionCode <= 2002306) {
                if(activityResult.equals(BillingPurchaseActivity.ActivityResult.ERROR)) {
                    msg = 105;
                    break;
                }
                result = 1000;
                break;
            }
            result = 1000;
            break;
        case 4:
        case 6:
            result = 1000;
            break;
        default:
            break;
        }
        
        String logMsg = "(billing)" + 
            " msg:" + Integer.toString(msg) + 
            ", result:" + Integer.toString(result) +
            ", purchasedData" + ((purchasedList != null)? ("available(" + Integer.toString(purchasedList.size()) + ")") : "null");
        Log.debug();
        Log.debug();
        
        return new BillingPurchaseResult(result, msg, purchasedList);
    }
    

    //---------------------------------------
    //復元するリクエストを送信します。
    public final void startRestore() {
        
        Log.debug();
        // restoreState is not checked here; handler cases 6 and 107 set RESTORING before they call
        // this.
        service.restoreTransactions();
        Log.debug();
    }
    
    public final void setMainActivity(Activity mainActivity) {
        // Null clears the reference. A non-null activity that is not a MainActivity is ignored,
        // and the previous reference stays.
        if(mainActivity == null) {
            if (this.mainActivity != null) {
                this.mainActivity.clear();
            }
            this.mainActivity = null;
        }
        else if (mainActivity instanceof MainActivity){
            this.mainActivity = new WeakReference<Activity>(mainActivity);
        }
    }
    
    public final void setManagers(MGTaskManager taskManager, MGAccountManager accontManager) {
        // instanceof is false for null, so a null taskManager throws ClassCastException, while
        // accountManager is not checked.
        if(!(taskManager instanceof MGTaskManager)) {
            throw new ClassCastException("passed not MGTaskManager reference");
        }
        this.taskManager    = taskManager;
        this.accountManager = accontManager;
    }
    
    /*
     * UIからActivityResultを受け取ります。
     */
    public final void setActivityResult(BillingPurchaseActivity.ActivityResult activityResult) {
        // Throws unless the nearest caller outside BillingManager is BillingPurchaseActivity.
        ensureCalledFrom(BillingPurchaseActivity.class.getName());
        this.activityResult = activityResult;
    }

    protected final void notifyResult(BillingPurchaseResult result) {
        //メッセージをnotifyする
        if (result != null) {
            // Observable notifies only after setChanged, and a null result notifies no one.
            setChanged();
            notifyObservers(result);
            clearChanged();
        }
    }
    
    /**
     * Unlike purchaseItem, this neither checks nor sets billingReady.
     */
    public final void requestPurchase(BillingRequestId productId) {
        String logMsg = "";
        
        logMsg = "(billing)IN BillingManager.requestPurchase()" +  productId.pid;
        Log.debug();
        service.requestPurchase(productId);
        Log.debug();
    }

    /**
     * フローをリセットし、次の購入処理ができるようにします。<br>
     * BillingPurchaseActivityから呼び出してください。
     */
    public final void resetPurchaseFlow() {
        ensureCalledFrom(BillingPurchaseActivity.class.getName());
        
        //課金準備完了状態にする
        billingReady = true;
    }

    /**
     * 購入結果を受け取るActivityを登録します。<br>
     * @param resultActivity 購入処理の結果を受け取るActivityインスタンス
     */
    public final void setResultActivity(Activity resultActivity) {
        if (resultActivity == null) {
            if (this.resultActivity != null) {
                this.resultActivity.clear();
            }
            this.resultActivity = null;
        }
        else if (resultActivity instanceof Activity){
            //Activityを設定
            this.resultActivity = new WeakReference(resultActivity);
        }
        else {
            throw new ClassCastException("passed argument of Activity didn't Activity class.");
        }
    }
        
    /**
     * 購入履歴の復元処理を開始します。<br>
     * @param productId プロダクトIDを含むアイテム情報
     * @param uiContext
     */
    public final void restorePurchase(Context uiContext, MGOnlineContentsListItem productId) {
        Log.debug();
        // A request during a restore is only marked RETRY_RESTORE, and case 6 or 107 starts it
        // when the current restore ends. Several such requests merge into a single retry.
        if(restoreState == BillingManager$RestoreRequestState.RESTORING
        || restoreState == BillingManager$RestoreRequestState.RETRY_RESTORE) {
            //リストアをリトライに設定し、処理完了後に再度リクエストを送信
            restoreState = BillingManager$RestoreRequestState.RETRY_RESTORE;
            Log.debug();
            return;
        }
        restoreState = BillingManager$RestoreRequestState.RESTORING;
        
        startBillingActivity(uiContext, new BillingRequestId(productId), true);
        Log.debug();
        Log.debug();
    }
    
    public final void purchaseItem(Context context, MGOnlineContentsListItem productItem) {
        Log.debug();
        // The first call starts the activity and clears billingReady. A second call before
        // resetPurchaseFlow is refused with code 105, with the content id as its payload.
        if(billingReady) {
            startBillingActivity(context, new BillingRequestId(productItem), false);
            //課金処理の多重実行を防ぐため、実行可能ステータスをfalseに設定
            billingReady = false;
        }
        else {
            Log.warn();
            notifyResult(createPurchaseResult(105, productItem.getContentsId()));
        }
        Log.debug();
    }
}
