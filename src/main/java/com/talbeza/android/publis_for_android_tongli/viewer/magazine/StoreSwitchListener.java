package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Intent;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.main.ToMainActivityAndOtherTranslatorActivity;

class StoreSwitchListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
    final MgvGLSurfaceView$GLHandler handler;

    StoreSwitchListener(MgvGLSurfaceView$GLHandler owner){
        handler = owner;
    }

    @Override
    public final void onCancel() {
        onResult(false);
    }

    @Override
    public final void onResult(boolean isOK) {
        if (isOK) {
            StringBuilder builder = new StringBuilder();
            builder.append("com-access-store://");
            if(handler.pendingCode == handler.codeStoreId){
                builder.append("?id=");
                builder.append(handler.pendingLabel);
            }else if(handler.pendingCode == handler.codeStoreSearch){
                builder.append("?search=");
                builder.append(handler.pendingLabel);
            }
            Intent intent = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(handler.view.viewerActivity, builder.toString());
            handler.view.viewerActivity.startActivity(intent);
        } else {
            handler.view.glHandler.resetRendering();
        }
        // Code and label are cleared whether or not the store was opened.
        MgvGLSurfaceView$GLHandler.access$1400(handler);
        MgvGLSurfaceView$GLHandler.access$1500(handler);
    }
}
