/*
 * Holds the latest streaming change (content ID, page and type) and applies it when the data set
 * reports a change. Both methods are synchronized on the observer, so the state is written, read
 * and cleared as one unit. onChanged acts only after updateState has stored a full state for the
 * content open in the viewer, and only when the viewer is not finishing.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.database.DataSetObserver;

import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;

/**
 * ストリーミング読み込み用オブザーバ
 */
class MgvGLSurfaceView$StreamingDataSetObserver extends DataSetObserver {
    final MgvGLSurfaceView view;
    /**
     * null and -1 mean unset; onChanged skips work while any of the three is unset.
     */
    private String currentContentId = null;
    private int currentPage = -1;
    private int changeType = -1;

    public MgvGLSurfaceView$StreamingDataSetObserver(MgvGLSurfaceView view) {
        this.view = view;
    }

    /** コンテントID・ページ・タイプを記録 */
    public final synchronized void updateState(String contentId, int page, int type) {
        /* 重複時は処理しない */
        if(currentPage != page || currentContentId == null || !currentContentId.equals(contentId) || changeType != type){
            /* コンテントIDを複製して保持 */
            currentContentId = new String(contentId);
            currentPage = page;
            changeType = type;
        }
    }

    @Override
    synchronized public void onChanged() {
        /* 未設定・終了処理中・別コンテンツのときは処理しない */
        if(null != currentContentId && -1 != currentPage && -1 != changeType
                && !view.finishing.get() && currentContentId.equals(view.viewerActivity.contentId)) {
            MgvGLSurfaceView.readLock.lock();
            try {
                // Returning here leaves the state uncleared, so a later onChanged can still apply
                // it.
                if (!view.surfaceReady.get()) { return; }

                // Only type 1 reaches native code; the other types only clear the state and book
                // the check.
                switch(changeType) {
                case 1:
                    MGNativeManager.notifyUpdateWidePane(currentPage);
                    break;

                case 0:
                case 3:
                case 4:
                    break;

                default:
                    int argValue = changeType;
                    break;
                }

                // Clearing stops the same change from being applied twice.
                currentContentId = null;
                currentPage = -1;
                changeType = -1;

                // Books a status check after 50 ms.
                view.glHandler.sendWait(9, 50);

            } finally {
                MgvGLSurfaceView.readLock.unlock();
            }
        }
    }
}
