package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Intent;
import android.os.Bundle;

import com.talbeza.android.publis_for_android_tongli.twitter.TwitterClientActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction;

/**
 * Handles requests from the EndFunction screen. Extension and finish requests hide the screen
 * first, if it is showing.
 */
class EndFunctionRequestHandler implements EndFunction$RequestInterface {
    final MgvGLSurfaceView view;

    EndFunctionRequestHandler(MgvGLSurfaceView owner) {
        view = owner;
    }

    @Override
    public final void onExtensionRequested(String extensionType, Bundle extra) {
        // EndFunction 画面を非表示にする
        if(view.endFunction.isShowing()) {
            view.endFunction.hide();
        }
        view.handleExtension(extensionType, extra);
    }

    @Override
    public final boolean onBrowserRequested(String url){
        boolean isValidUrl = true;
        // Opens the URL in the in-app browser in fullscreen mode. The method always returns true.
        Intent it = new Intent(view.viewerActivity, MGBrowserActivity.class);// BrowserActivity
        it.putExtra("url", url);                         // String URL
        view.prepareExternalActivity();
        Bundle extra = new Bundle();
        extra.putBoolean("fullscreen", true);
        it.putExtra("extra", extra);        // Bundle Extra
        view.viewerActivity.startActivity(it);
        return isValidUrl;
    }

    @Override
    public final boolean onTwitterRequested(String defaultMessage) {
        boolean sucedded = true;

        Intent intent = new Intent(view.viewerActivity, TwitterClientActivity.class);
        // A null message opens the Twitter client with no prefilled text. This method always
        // returns true as well.
        if (defaultMessage != null) {
            intent.putExtra("message", defaultMessage);
        }
        view.prepareExternalActivity();
        view.viewerActivity.startActivity(intent);
        return sucedded;
    }

    /**
     * The screen is hidden before the activity finishes.
     */
    @Override
    public final void onFinishRequested() {
        // EndFunction画面を非表示にする
        if(view.endFunction.isShowing()) {
            view.endFunction.hide();
        }
        view.viewerActivity.finish();
    }


    @Override
    public void onResumeRequested() {
        view.resumeFromDialog();
    }

    @Override
    public final void onExtraRequested() {
       view.handleExtraRequest();
    }
}
