/*
 * Handles an intent that names a content ID under the extra "CID" by running the purchase
 * manager's delayed full content check; IntentService delivers intents one at a time on a single
 * worker thread.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.PBApplication;

public class MGContentsManagerDoCheckContentDelayEvaluationFullIntentService extends IntentService {

    public MGContentsManagerDoCheckContentDelayEvaluationFullIntentService() {
        super("MGContentsManagerDoCheckContentDelayEvaluationFullIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 低スレッド優先度で動作させる
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // The cast requires the application object to be a PBApplication, which is where the
        // purchase contents manager is obtained.
        PBApplication application = (PBApplication)getApplication();
        MGPurchaseContentsManager contentsManager = application.getPurchaseContentsManager();
        String contentsId = intent.getStringExtra("CID");
        // An intent without "CID" is logged and dropped, and no check runs for it.
        if (contentsId == null) {
            String exception = "MGContentsManagerIntentService#onHandleIntent() cid=null";
            Log.e("PUBLIS", exception);
            return;
        }

        contentsManager.doContentCheckDelayEvaluationFull(contentsId);
    }
}
