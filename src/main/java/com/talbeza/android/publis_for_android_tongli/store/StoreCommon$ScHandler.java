/*
 * Runs store actions on the handler's thread after they are posted as messages, reading the
 * context and managers from the owning StoreCommon. Code 1 carries a ViewerStartInfo and opens the
 * viewer through one of two StoreUtils entry points. Code 2 shows a single-button dialog whose
 * button opens the account sign-in activity. clearMessages drops every queued code 0, 1 and 2
 * message, and StoreCommon calls it before each post so only the newest request stays queued.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.preference.AccountAuthActivity;

class StoreCommon$ScHandler extends Handler {
    /**
     * Back reference that supplies the context and the managers; the managers must already be set
     * through setManagers before a code 1 message arrives.
     */
    final StoreCommon common;
    private final int msgNotifyError;
    private final int msgStartViewer;
    private final int msgShowSignInDialog;

    private StoreCommon$ScHandler(StoreCommon common) {
        this.common = common;
        this.msgNotifyError = 0;
        this.msgStartViewer = 1;
        this.msgShowSignInDialog = 2;
    }

    /**
     * The byte argument is ignored; it only selects this package-visible overload over the private
     * constructor.
     */
    StoreCommon$ScHandler(StoreCommon common, byte dummy) {
        this(common);
    }

    /**
     * Drops all three message codes, so a queued viewer start is also lost when an error is
     * posted.
     */
    final void clearMessages() {
        removeIfQueued(0);
        removeIfQueued(1);
        removeIfQueued(2);
    }

    private void removeIfQueued(int what) {
        if (hasMessages(what)) {
            removeMessages(what);
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                if (message.obj instanceof Integer) {
                    ((Integer) message.obj).intValue();
                    return;
                }
                return;
            case 1:
                // A missing or wrong-typed payload falls through to the error log instead of
                // opening anything.
                if (message.obj instanceof StoreCommon$ScHandler$ViewerStartInfo) {
                    StoreCommon$ScHandler$ViewerStartInfo viewerStartInfo = (StoreCommon$ScHandler$ViewerStartInfo) message.obj;
                    // The streaming flag picks the StoreUtils entry point, and lookInside is
                    // passed on to either one; the two calls take the managers in different
                    // argument orders.
                    if (viewerStartInfo.streaming) {
                        StoreUtils.startViewerStreaming(this.common.context, viewerStartInfo.item, this.common.databaseManager, viewerStartInfo.lookInside, this.common.fileManager, this.common.purchaseContentsManager, this.common.syncManager);
                        return;
                    } else {
                        StoreUtils.startViewer(this.common.context, viewerStartInfo.item, this.common.databaseManager, this.common.purchaseContentsManager, this.common.syncManager, viewerStartInfo.lookInside);
                        return;
                    }
                }
                Log.e("PUBLIS", "StoreCommon::REQUEST_START_VIEWER cancel!!");
                return;
            case 2:
                // Title and message come from string resources; the button's onClick builds an
                // explicit intent for AccountAuthActivity with a start-scene extra naming the
                // sign-in scene.
                MGDialogManager.showSingleButtonDialog(this.common.context, this.common.context.getString(2131231658), this.common.context.getString(2131231561), new MGDialogManager.SingleBtnAlertDlgListener() {
                    @Override
                    public final void onClick() {
                        Intent intent = new Intent();
                        intent.setClass(StoreCommon$ScHandler.this.common.context, AccountAuthActivity.class);
                        intent.setFlags(805306368);
                        intent.putExtra("intentextra_start_scene", "com-access-signin");
                        StoreCommon$ScHandler.this.common.context.startActivity(intent);
                    }
                });
                return;
            default:
                return;
        }
    }
}
