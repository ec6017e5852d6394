/*
 * Turns the end-of-content screen's requests into viewer actions. Next content goes through
 * access$1300, the same helper a purchase request uses. URLs open full screen in
 * DefaultWebActivity, handlePurchaseUrl starts TwitterClientActivity, and close finishes the
 * viewer activity. Both launching paths call access$3300 before startActivity and always return
 * true.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talbeza.android.publis_for_android_tongli.DefaultWebActivity;
import com.talbeza.android.publis_for_android_tongli.twitter.TwitterClientActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$RequestInterface;

class EndFunctionRequestHandler implements EndFunction$RequestInterface {
    final MgvGLSurfaceView view;

    EndFunctionRequestHandler(MgvGLSurfaceView owner) {
        view = owner;
    }

    @Override
    public final void handleNextContent(String extensionType, Bundle extra) {
        // EndFunction 画面を非表示にする
        if(view.endFunction.isDialogShowing()) {
            view.endFunction.dismissDialogs();
        }
        MgvGLSurfaceView.access$1300(view, extensionType, extra);
    }

    @Override
    public final boolean handleUrl(String url){
        boolean isValidUrl = true;
        Intent it = new Intent(view.viewerActivity, DefaultWebActivity.class);// BrowserActivity
        it.setData(Uri.parse(url));                       // String URL
        MgvGLSurfaceView.access$3300(view);
        Bundle extra = new Bundle();
        // The fullscreen flag sits in its own Bundle stored under the key "extra", not directly on
        // the Intent, so the receiving activity has to unwrap it from there.
        extra.putBoolean("fullscreen", true);
        it.putExtra("extra", extra);        // Bundle Extra
        view.viewerActivity.startActivity(it);
        return isValidUrl;
    }

    @Override
    public final boolean handlePurchaseUrl(String defaultMessage) {
        boolean sucedded = true;

        Intent intent = new Intent(view.viewerActivity, TwitterClientActivity.class);
        // A null message simply leaves the "message" extra off the Intent.
        if (defaultMessage != null) {
            intent.putExtra("message", defaultMessage);
        }
        MgvGLSurfaceView.access$3300(view);
        view.viewerActivity.startActivity(intent);
        return sucedded;
    }

    @Override
    public final void onCloseRequest() {
        // EndFunction画面を非表示にする
        if(view.endFunction.isDialogShowing()) {
            view.endFunction.dismissDialogs();
        }
        view.viewerActivity.finish();
    }


    @Override
    public void onDismiss() {
        // Dismissal uses the same access$400 helper as ContentBuyRequestHandler.onCancel.
        MgvGLSurfaceView.access$400(view);
    }

    @Override
    public final void onStartPurchase() {
       MgvGLSurfaceView.access$300(view);
    }
}
