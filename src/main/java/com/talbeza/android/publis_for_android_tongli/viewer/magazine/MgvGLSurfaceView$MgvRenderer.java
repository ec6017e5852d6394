/*
 * Drives each frame of the magazine viewer's GL surface: it runs the native loop, reacts to the
 * page and view mode reported by MGNativeManager, and loads the pages the native side asks for.
 * All three callbacks take the static readLock and then the view's renderLock, and do nothing
 * while surfaceReady is false. onSurfaceCreated and onSurfaceChanged set up or resize native GL
 * and set redrawRequested so the next onDrawFrame refreshes the page label. onDrawFrame compares
 * native state with values cached on the view, notifies viewManager and purchaseManager3, and
 * books the next status check through glHandler.sendWait(9, delay).
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.opengl.GLSurfaceView;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** GLSurfaceView.Renderer の実装クラス。 */
class MgvGLSurfaceView$MgvRenderer implements GLSurfaceView.Renderer {
    /**
     * Outer view whose pageIndex, viewMode, locks and glHandler every callback reads and writes.
     */
    final MgvGLSurfaceView view;
    /**
     * Set by onSurfaceCreated and onSurfaceChanged and cleared at the end of each onDrawFrame pass
     * that gets past the surfaceReady check.
     */
    private boolean redrawRequested; /** 次のMgvGLSurfaceView$MgvRenderer.onDrawFrame()でページ表示を更新すべきかどうか */
    private int viewWidth; /* この変数を直接書き換えるのはMgvGLSurfaceView$MgvRenderer.onSurfaceChanged()だけにしてください */
    private int viewHeight; /* この変数を直接書き換えるのはMgvGLSurfaceView$MgvRenderer.onSurfaceChanged()だけにしてください */

    /* レイヤビューの更新に関する状態を管理する変数 */
    private boolean layerLoadPending; /** レイヤのロード要求があるかどうか(trueのときisLayerLoadReady()は実行されない) */
    /**
     * Together with layerLoadPending this splits the layer work over two frames: one frame sets
     * the flag, and the next frame acts on it and clears it.
     */
    private boolean layerWakePending; /** レイヤビューの起動要求があるかどうか */

    /**
     * viewWidth and viewHeight start at 0, so the first onSurfaceChanged with a nonzero size
     * counts as a change.
     */
    private MgvGLSurfaceView$MgvRenderer(MgvGLSurfaceView view) {
        this.view = view;
        redrawRequested = false;
        layerLoadPending = false;
        layerWakePending = false;
    }

    /* 外側のクラスから生成するためのコンストラクタ */
    MgvGLSurfaceView$MgvRenderer(MgvGLSurfaceView view, byte marker) {
        // The byte argument is ignored.
        this(view);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        boolean pageChanged = false;
        boolean viewModeChanged = false;
        int requestloadpage = -2;
        // Delay returned by nativeLoop and later passed to sendWait; Integer.MAX_VALUE means no
        // check is booked.
        int lw = 0;

        // Same lock order as the other callbacks; an early return still unlocks through the
        // finally blocks.
        MgvGLSurfaceView.readLock.lock();
        try {
            if (!view.surfaceReady.get()) { return; }
            view.renderLock.lock();
            try {
                /* ネイティブループ */
                lw = view.nativeLoop();

                /* Nativeメッセージ確認 */
                int nowpage = MGNativeManager.getCurrentPage();
                // The old mode is kept before it is overwritten so that the transition can be
                // matched below.
                int prevViewMode = view.viewMode;
                view.viewMode = MGNativeManager.nativeGetViewMode();
                if(view.pageIndex != nowpage) {
                    // A pageIndex of -2 means no page has been shown yet, so the first page
                    // reported takes this branch; the indicator setting defaults to true.
                    if(view.pageIndex == -2) {
                        view.viewerActivity.viewManager.onFirstPage();
                        Config config = Config.getInstance();
                        boolean show = config.getBoolean(
                                "comic_show_tap_page_move_area_indicator",
                                Boolean.valueOf(true));
                        if(!view.viewerActivity.isLookInside && show) {
                            /* 初回表示時のみタップ領域のインジケータを表示する */
                            view.glHandler.post(new MgvGLSurfaceView$MgvRenderer$1(this));
                        }
                    } else {
                        view.viewerActivity.viewManager.refresh();
                    }
                    // Reports the new page to purchaseManager3 together with the logical page
                    // total.
                    view.viewerActivity.purchaseManager3.setCurrentPage(view.viewerActivity.contentId, nowpage, view.viewerActivity.pageManager.getLogicalTotalPageNum(), 0);

                    view.viewerActivity.viewManager.setPage(nowpage);

                    view.pageIndex = nowpage;
                    pageChanged = true;
                }

                // Branches are matched on the old mode first, so for example 1→6 takes the first
                // branch and not the 6 branch; 2→0 sets the page again only if the page block
                // above did not already do so.
                if(prevViewMode != view.viewMode) {
                    if(1 == prevViewMode) {
                        view.viewerActivity.viewManager.setVisibleMode(8);
                    }
                    else if(8 == prevViewMode) {
                        view.viewerActivity.purchaseManager3.popLinkHistory();
                        view.glHandler.resetRendering();
                    }
                    else if (2 == prevViewMode && view.viewMode == 0) {
                        if(!pageChanged) {
                            view.viewerActivity.viewManager.setPage(nowpage);
                        }
                    }
                    else if (5 == prevViewMode && view.viewMode == 0) {
                        view.glHandler.resetRendering();
                        view.viewerActivity.viewManager.refresh();
                    }
                    else if (4 == prevViewMode && 1 == view.viewMode){
                        view.viewerActivity.viewManager.refresh();
                    }

                    else if (6 == view.viewMode){
                        // 何もしない
                    }

                    else if (10 == prevViewMode) {
                        view.viewerActivity.updateOrientation();
                    }
                    else if (9 == prevViewMode && 7 == view.viewMode) {
                        view.viewerActivity.viewManager.setVisibleMode(21);
                    }

                    // Set for every transition, including ones no branch handles.
                    viewModeChanged = true;
                }

                // Each mode polls its own native request; -1 means nothing is requested.
                if(0 == view.viewMode) {

                    requestloadpage = view.nativeGetRequestSimpleView();
                    if(requestloadpage != -1) {
                        MgvGLSurfaceView.access$1200(view, requestloadpage, false, false);
                    }

                    if(view.viewerActivity.viewManager.hasLayerView()){
                        // A pending load is carried out one frame after it was found; lw = 0 makes
                        // the next check come after 20 ms instead of the native delay.
                        if(layerLoadPending) {
                            /* レイヤロード要求だけが残っているので、ここでロードしにいく */
                            layerLoadPending = false;
                            view.viewerActivity.viewManager.getLayerView().loadPage(nowpage);
                            lw = 0;
                        } else if(false == view.viewerActivity.viewManager.getLayerView().isLayerReady()) {
                            /* ここでNativeに問い合わせ */
                            if(MGNativeManager.nativeIsAvailableLayerOnload(nowpage)) {
                                layerLoadPending = true;
                                lw = 0;
                            }
                        }

                        // The wake is done one frame after it was flagged; it is flagged again
                        // while the layer view is not onload-pending, so the two steps alternate.
                        if(layerWakePending) {
                            /* 起動要求だけが残っているので、ここで起動する */
                            layerWakePending = false;
                            MGNativeManager.nativeLayerViewWakeUp();
                            view.viewerActivity.viewManager.getLayerView().markOnloadPending();
                            lw = 0;
                        } else if(false == view.viewerActivity.viewManager.getLayerView().isOnloadPending()) {
                            layerWakePending = true;
                            lw = 0;
                        }
                    }

                } else if(2 == view.viewMode) {
                    requestloadpage = view.nativeGetRequestSimpleView();
                    if(requestloadpage != -1) {
                        MgvGLSurfaceView.access$1200(view, requestloadpage, false, false);
                    }

                } else if(4 == view.viewMode || 1 == view.viewMode) {
                    requestloadpage = view.nativeGetRequestWideView();
                    if(requestloadpage != -1) {
                        MgvGLSurfaceView.access$1900(view, requestloadpage);
                    }

                } else if(7 == view.viewMode || 9 == view.viewMode) {
                    requestloadpage = MGNativeManager.nativeGetRequestSlideView();
                    if(requestloadpage != -1) {
                        MgvGLSurfaceView.access$2100(view, requestloadpage);
                    }
                } else if (10 == view.viewMode || 11 == view.viewMode
                        || 12 == view.viewMode) {
                    requestloadpage = MGNativeManager.nativeGetRequestIndexView();
                    if(requestloadpage != -1) {
                        MgvGLSurfaceView.access$2300(view, requestloadpage);
                    }

                }
                // The page label is refreshed only in mode 0 and only after a page change, a mode
                // change or a surface callback.
                if(view.viewerActivity.getPreference().mShowPageNum) {
                    if((pageChanged || viewModeChanged || redrawRequested) && (0 == view.viewMode)) {
                        // 要求ページの準備ができていなければ現在ページを使う
                        if(!MgvGLSurfaceView.access$2500(view, requestloadpage)) {
                            requestloadpage = nowpage;
                        }
                        if(view.viewerActivity.isLookInside) {
                            // ページ番号を変換して表示する
                            requestloadpage = view.viewerActivity.pageManager.convertToLookInsidePage(requestloadpage);
                        }
                        // isLand is true when landscape scrolling is off and selects label type 2,
                        // otherwise 1; a label of 5 refreshes after 0 ms, and a label of 0 or
                        // below refreshes after 20 ms.
                        boolean isLand = !view.useLandscapeScroll;
                        int pageLabelType = isLand ? 2 : 1;
                        int pageLabel = view.viewerActivity.pageManager.getConvertDisplayIncludeHeadAndTailPage(requestloadpage, pageLabelType);
                        view.glHandler.requestRefresh(pageLabel > 0 ? 0 : 20, false);
                    }
                }

                // For example lw 0 becomes 20 and lw 300 stays 300, while Integer.MAX_VALUE books
                // nothing.
                if(Integer.MAX_VALUE != lw) {
                    if(0 == lw) {
                        lw = 20;
                    }

                    /* ステータスチェック予約 */
                    view.glHandler.sendWait(9, lw);
                }

                // Frames that return early on surfaceReady keep the flag, so the request survives
                // until a real draw.
                redrawRequested = false;

            } finally {
                view.renderLock.unlock();
            }

        } finally {
            MgvGLSurfaceView.readLock.unlock();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Same lock pattern as onDrawFrame.
        MgvGLSurfaceView.readLock.lock();

        try {
            if (!view.surfaceReady.get()) { return; }
            view.renderLock.lock();
            try {
                // The native resize runs on every call; only the block below depends on an actual
                // size change.
                view.nativeGLResize(width, height);

                // The stored size changes only here, so the layer reset and message 19 happen once
                // per distinct size.
                if(viewWidth != width || viewHeight != height) {
                    viewWidth = width;
                    viewHeight = height;

                    /* 解像度が変更されたので、レイヤ描画領域を再調整する。 */
                    if(view.viewerActivity.viewManager.hasLayerView()) {
                        view.viewerActivity.viewManager.getLayerView().reset();
                    }
                    view.glHandler.sendWait(19, 0);
                }

                view.nativeLoop();

                // Continues only when the surface and screen orientations agree; for example,
                // 1920×1080 with a landscape screen gives true == true.
                if(view.loadingTransition && (height < width) == (view.viewerActivity.getScreenHeight() < view.viewerActivity.getScreenWidth())) {
                    MgvGLSurfaceView.access$4200(view);
                    view.glHandler.sendWait(32, 0);
                }

                // Forces the next frame to refresh the page label for the new size.
                redrawRequested = true;
            } finally {
                view.renderLock.unlock();
            }
        } finally {
            MgvGLSurfaceView.readLock.unlock();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig configuration) {
        MgvGLSurfaceView.readLock.lock();

        try {
            if (!view.surfaceReady.get()) { return; }
            view.renderLock.lock();
            try {
                // Uses the view's current size; the native side gets the real size through
                // onSurfaceChanged.
                view.nativeGLInitialize(view.getWidth(), view.getHeight());

                // The initial loads run only when purchaseManager3 exists and holds contents;
                // pages 0 and 1 are loaded after MgvGLSurfaceView.access$3900.
                if(null != view.viewerActivity.purchaseManager3 && view.viewerActivity.purchaseManager3.hasCurrentContents()) {
                    // 初回画像ロード
                    MgvGLSurfaceView.access$3900(view);
                    MgvGLSurfaceView.access$1200(view, 0, true, true);
                    MgvGLSurfaceView.access$1200(view, 1, true, true);
                }

                // The first frame after creation refreshes the page label.
                redrawRequested = true;
            } finally {
                view.renderLock.unlock();
            }
        } finally {
            MgvGLSurfaceView.readLock.unlock();
        }
    }
}
