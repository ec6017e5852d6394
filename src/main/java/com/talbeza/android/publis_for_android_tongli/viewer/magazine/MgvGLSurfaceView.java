/*
 * Drives an OpenGL page viewer whose rendering and page decoding live in the native library "mgv",
 * with this view choosing which image file backs each pane and queueing the decode work. The
 * simple, wide, slide and index request methods all share one flow: check the finishing and
 * loading flags, resolve a file path, tell the native side about the request, and hand an
 * MgvGLSurfaceView$MgvLoader to a single-thread executor. One static read/write lock keeps these
 * requests, which hold the read lock, from overlapping the finishing flag changes and native
 * window setup and teardown, which hold the write lock. setContent must run after construction to
 * hand the content, keys and resume page to the native side. Lifecycle calls stop and restart the
 * executor, streaming observers and dialogs.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.ContentsInfo;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager$ResumePageData;
import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.viewer.ViewerStarter;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentBuyDlg;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$Enquete;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$RequestInterface;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;
import com.talbeza.android.util.WindowUtil;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MgvGLSurfaceView extends GLSurfaceView
{
    /**
     * Static, so every instance shares one lock pair. Load requests take the read lock and so may
     * run together; window init, teardown and changes to the finishing flag take the write lock.
     */
    private static final ReadWriteLock rwLock;
    static final Lock readLock;
    static final Lock writeLock;

    static 
    {
        // The native library has to be loaded before any native method of this class is called,
        // including nativeWindowInitialize in the constructor.
        System.loadLibrary("mgv");
        rwLock = new ReentrantReadWriteLock();
        readLock = rwLock.readLock();
        writeLock = rwLock.writeLock();
    };

    ContentBuyDlg           buyDialog;
    
    ContentBuyDlg           buyDialogAlt;
    
    /**
     * Handler for requests coming back from the purchase dialogs; it is created with a reference
     * to this view.
     */
    public ContentBuyDlg.RequestInterface  buyRequestListener = new ContentBuyRequestHandler(this);

    EndFunction     endFunction;
    /** endFunctionからのリクエストをうける Observer */
    public EndFunction$RequestInterface endRequestListener = new EndFunctionRequestHandler(this);

    EndFunction$Enquete     enquete;

    /**
     * When true, the next simple-view request may load the common pane (type 2) instead of a page;
     * setContent and access$3900 set it.
     */
    boolean             needsRefresh;
    /**
     * True while a loader is dispatched or running. Each request method returns early when it is
     * set; access$4700, submitLoader on a shut-down executor and the waitForLoad timeout clear it.
     */
    final AtomicBoolean       loading = new AtomicBoolean(false);
    private final int smallThreshold = 250;
    private final int mediumThreshold = 300;
    private final int largeThreshold = 400;
    boolean             loadingTransition = false;
    /**
     * Set by setContent. When true, simple-view pages come from file type 1 and the large image
     * size is handed to the native side for both sizes.
     */
    boolean             useLandscapeScroll = false;
    final ReentrantLock renderLock = new ReentrantLock();
    /** loadingのThreadPoolを排他制御するロック */
    private final ReentrantLock executorLock = new ReentrantLock();
    /**
     * True between native window initialization and nativeWindowFinalize; destroyWindow checks it
     * so the native window is finalized only once per initialization.
     */
    final AtomicBoolean surfaceReady = new AtomicBoolean(false);

    public final MGNativeTouchHandler touchHandler;
    public final MgvGLSurfaceView$GLHandler glHandler;
    /**
     * Set while the viewer is shutting down, so request methods that take the read lock afterwards
     * return without loading.
     */
    final AtomicBoolean finishing = new AtomicBoolean(false);
    final MGViewerActivity  viewerActivity;
    int                 pageIndex;
    /**
     * Replaced on each resumeRendering and shut down on each pauseRendering; executorLock guards
     * both the swap and submission.
     */
    private ExecutorService executor;       // MgvLoaderスレッド用
    /**
     * Selects how onKeyUp maps keys; it starts at 6, which matches none of the key-handling
     * branches.
     */
    int                 viewMode;
    int                 savedPageIndex;
    volatile MgvGLSurfaceView$StreamingDataSetObserver streamObserver = null;
    /**
     * Both observers are registered with the activity's streamingObserver only while streaming
     * content is open, and are dropped in unregisterObservers.
     */
    volatile MgvGLSurfaceView$StreamingDataSetObserver preloadObserver = null;

    boolean glPaused = true;
    
    private final MgvGLSurfaceView$MgvRenderer renderer;

    public MgvGLSurfaceView(Context context)
    {
        super(context);
        viewerActivity = (MGViewerActivity) context;
        // The write lock keeps load requests out until the native window is initialized and
        // surfaceReady is true. The native manager is acquired here, and destroyWindow releases
        // it.
        writeLock.lock();
        viewMode = 6;
        MGNativeManager.acquire();
        nativeWindowInitialize(viewerActivity.getScreenWidth(), viewerActivity.getScreenHeight());
        // Devices newer than DONUT get the multi-touch handler; older ones get the single-touch
        // one.
        if (Build.VERSION_CODES.DONUT <Build.VERSION.SDK_INT)
        {   touchHandler = new MGNativeMultiTouchHandler(viewerActivity); }
        else
        {   touchHandler = new MGNativeTouchHandler(viewerActivity); }
        // The GL handler runs on the main looper, so messages posted from the GL or loader threads
        // are handled on the UI thread.
        glHandler = new MgvGLSurfaceView$GLHandler(this, Looper.getMainLooper());
        surfaceReady.set(true);
        writeLock.unlock();
        // setRenderer comes before setRenderMode because GLSurfaceView only accepts a render mode
        // once a renderer is set. With RENDERMODE_WHEN_DIRTY, frames are drawn only on request.
        renderer = new MgvGLSurfaceView$MgvRenderer(this, (byte) 0);
        setRenderer(renderer);

        if( Build.VERSION_CODES.ECLAIR <= Build.VERSION.SDK_INT){
            setRenderMode(RENDERMODE_WHEN_DIRTY);
        }
    }

    /**
     * 終了処理中にしてロードの完了を待ち、現在のページを保存する。
     */
    static void access$300(MgvGLSurfaceView view)
    {
        // Setting finishing under the write lock waits out any request that is holding the read
        // lock, and makes every later request return early. Then any running load is allowed to
        // finish, the streaming observers are removed, and the native current page is saved as the
        // resume point.
        writeLock.lock();
        view.finishing.set(true);
        writeLock.unlock();
        view.waitForLoad();
        if (view.viewerActivity.isStreaming)
        {
            view.viewerActivity.downloadServiceManager.deleteObserver(view.viewerActivity.downloadObserver);
            view.viewerActivity.purchaseManager3.deleteObserver(view.viewerActivity.contentsObserver);
        }
        view.saveResumePage(view.viewerActivity.nativeManager.getCurrentPage());
    }

    /**
     * 終了処理中を解除し、続行できない場合はActivityを終了する。
     */
    static void access$400(MgvGLSurfaceView view)
    {
        // Clears the finishing flag under the write lock so requests are accepted again. If the
        // activity's glSurface reports inactive, the activity is finished; otherwise message 9 is
        // posted to the GL handler with a 50 ms delay.
        writeLock.lock();
        view.finishing.set(false);
        writeLock.unlock();
        if (!view.viewerActivity.glSurface.isActive())
        {
            view.viewerActivity.finish();
        }
        else
        {
            view.glHandler.sendWait(9, 50);
        }
    }

    /**
     * executorのload処理をキューする。
     */
    private void submitLoader(MgvGLSurfaceView$MgvLoader loader)
    {
        // Submission runs under executorLock so it cannot race with createExecutor or
        // shutdownExecutor replacing or stopping the executor. If the executor is already shut
        // down, loading is cleared so later requests are not blocked by a load that will never
        // run.
        executorLock.lock();
        try
        {
            if (executor.isShutdown())
            {
                loading.set(false);
                return;
            }
            executor.execute(loader);
        }
        finally
        {
            executorLock.unlock();
        }
    }

    /**
     * 単純ビューのロードを要求する。
     */
    static void access$1200(MgvGLSurfaceView view, int page, boolean sync, boolean commonPaneOnly)
    {
        // Runs under the read lock, so finishing cannot change mid-request. When needsRefresh is
        // set and the native side is not loading the common pane, the flag is cleared and nothing
        // loads. If the native side is loading it, type 2 is used. With commonPaneOnly, only that
        // type-2 case gets through. Under low memory, the native side is told the available memory
        // and the threshold in KB and no load starts; for example, availMem of 52428800 bytes is
        // reported as 51200.
        readLock.lock();
        try
        {
            if (view.finishing.get())
            {
                return;
            }
            if (view.loading.get())
            {
                return;
            }
            int type;
            if (view.needsRefresh)
            {
                if (!view.viewerActivity.nativeManager.nativeIsLoadingCommonPane())
                {
                    view.needsRefresh = false;
                    return;
                }
                type = 2;
            }
            else
            {
                type = 0;
            }
            if (commonPaneOnly && type != 2)
            {
                return;
            }
            if (view.viewerActivity.isLowMemory())
            {
                ActivityManager.MemoryInfo info = view.viewerActivity.getMemoryInfo2();
                view.viewerActivity.nativeManager.nativeNotifyLowMemory((int) (info.availMem / 1024L),
                        (int) (info.threshold / 1024L));
                return;
            }
            String path;
            boolean isCommonPane;
            // Normal page loads read file type 1 in landscape-scroll mode and type 2 otherwise.
            // For look-inside content, the page is first mapped through convertToLookInsidePage
            // and the path is looked up again.
            if (type == 0)
            {
                path = view.useLandscapeScroll ? view.viewerActivity.purchaseManager3.getPageFileByType(page, 1)
                        : view.viewerActivity.purchaseManager3.getPageFileByType(page, 2);
                if (view.viewerActivity.isLookInside)
                {
                    int mappedPage = view.viewerActivity.pageManager.convertToLookInsidePage(page);
                    new String("");
                    if (view.useLandscapeScroll)
                    {
                        path = view.viewerActivity.purchaseManager3.getPageFileByType(mappedPage, 1);
                    }
                    else
                    {
                        path = view.viewerActivity.purchaseManager3.getPageFileByType(mappedPage, 2);
                    }
                }
                isCommonPane = false;
            }
            else if (page == 1)
            {
                path = view.viewerActivity.purchaseManager3.getLoadingImagePath(page);
                if (!view.viewerActivity.fileManager.fileExists(path))
                {
                    path = new String("");
                }
                isCommonPane = true;
            }
            else
            {
                path = new String("");
                isCommonPane = true;
            }
            // ストリーミング中で未ダウンロードの場合はダウンロード用のローダーに任せる
            if (view.viewerActivity.isStreaming && type == 0 && path != null && !isCommonPane
                    && !MGFileManager.fileExists(path))
            {
                view.submitLoader(new MgvGLSurfaceView$MgvLoader(view, page, 6, path));
                return;
            }
            // A non-empty path whose file is missing is only reported to the native side (third
            // argument true) and no loader is queued. An empty path falls through and is loaded.
            if (path.length() != 0 && !view.viewerActivity.fileManager.fileExists(path))
            {
                view.viewerActivity.nativeManager.nativeReceiveRequestSimpleView(page, isCommonPane, true);
                return;
            }
            // loading is set before the native side is told and before the loader exists, so a
            // concurrent request sees it and backs off. In sync mode the loader runs on the
            // calling thread, and the call then blocks until the native side finishes with the
            // pane.
            view.loading.set(true);
            view.viewerActivity.nativeManager.nativeReceiveRequestSimpleView(page, isCommonPane, false);
            MgvGLSurfaceView$MgvLoader loader = new MgvGLSurfaceView$MgvLoader(view, page, type, path);
            if (sync)
            {
                loader.run();
                view.viewerActivity.nativeManager.nativeWaitPaneEncryptedFinished();
            }
            else
            {
                view.submitLoader(loader);
            }
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * ビューアを閉じ、指定されたコンテンツのビューアを起動する。
     */
    static void access$1300(MgvGLSurfaceView view, String contentId, Bundle bundle)
    {
        // endFunction is cleared first. closeViewer saves the page, drops observers, stops loaders
        // and frees the native window. The new viewer starts only when the content id resolves to
        // an online item, but this activity finishes in either case.
        view.endFunction = null;
        view.closeViewer();
        MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(contentId);
        if (item != null)
        {
            ViewerStarter.startViewer(view.viewerActivity, item, bundle, view.viewerActivity.databaseManager,
                    view.viewerActivity.purchaseManager3);
        }
        view.viewerActivity.finish();
    }

    /**
     * リソース画像を指定サイズに拡縮し、JPEGとして書き出す。
     */
    private boolean  writeScaledImage(final String filteredPath, final int l, final int s, final int resourceId, final boolean filter)
            throws FileNotFoundException
    {
        // The resource is decoded without density scaling as RGB_565 and then resized to exactly l
        // by s, which may distort the aspect ratio. It is written as JPEG at quality 100. A failed
        // compress deletes the partial file. A failed close turns the result to false. A
        // FileNotFoundException from opening the file goes to the caller.
        boolean success = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        System.gc();
        Bitmap tempBitmap =
                Bitmap.createScaledBitmap(BitmapFactory.decodeResource(viewerActivity.getResources(), resourceId, options), l, s, filter);

        OutputStream fos = null;
        OutputStream bos = null;
        try
        {
            fos = new FileOutputStream(filteredPath);
            bos = new BufferedOutputStream(fos);

            success = tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            tempBitmap.recycle();
            if (!success)
            {
                viewerActivity.fileManager.deleteRecursively(filteredPath);
            }

        }
        catch(IOException e)
        {
            e.printStackTrace();

        }
        finally
        {
            if(bos != null)
            {
                try
                {
                    bos.close();
                }
                catch(IOException e)
                {
                    success = false;
                }
            }

            if(fos != null)
            {
                try
                {
                    fos.close();
                }
                catch(IOException e)
                {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * ワイドビューのロードを要求する。
     */
    static void access$1900(MgvGLSurfaceView view, int page)
    {
        // The wide view always reads file type 1, mapped through the look-inside page when needed.
        // For streaming content whose file is missing, loader type 7 is queued after loading is
        // set and the native side and view manager are told. Otherwise, a missing file falls back
        // to the dummy large image, then to an empty path, so a type-1 load always starts when
        // loading was clear.
        readLock.lock();
        try
        {
            if (view.finishing.get())
            {
                return;
            }
            if (!view.loading.get())
            {
                String path = view.viewerActivity.purchaseManager3.getPageFileByType(page, 1);
                if (view.viewerActivity.isLookInside)
                {
                    int mappedPage = view.viewerActivity.pageManager.convertToLookInsidePage(page);
                    path = view.viewerActivity.purchaseManager3.getPageFileByType(mappedPage, 1);
                }
                if (view.viewerActivity.isStreaming)
                {
                    if (!MGFileManager.fileExists(path))
                    {
                        view.loading.set(true);
                        view.viewerActivity.nativeManager.nativeReceiveRequestWideView(page, false);
                        view.viewerActivity.viewManager.setLoadingState(1);
                        view.submitLoader(new MgvGLSurfaceView$MgvLoader(view, page, 7, path));
                        return;
                    }
                }
                if (!view.viewerActivity.fileManager.fileExists(path))
                {
                    path = view.viewerActivity.purchaseManager3.getDummyLargePath();
                    if (!view.viewerActivity.fileManager.fileExists(path))
                    {
                        path = new String("");
                    }
                }
                view.loading.set(true);
                view.viewerActivity.nativeManager.nativeReceiveRequestWideView(page, false);
                view.viewerActivity.viewManager.setLoadingState(1);
                view.submitLoader(new MgvGLSurfaceView$MgvLoader(view, page, 1, path));
            }
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * スライドビューのロードを要求する。
     */
    static void access$2100(MgvGLSurfaceView view, int page)
    {
        // A streaming page that is not on disk goes to loader type 8 without setting loading. A
        // present file starts a type-3 load. A missing file for non-streaming content loads
        // nothing.
        readLock.lock();
        try
        {
            if (view.finishing.get())
            {
                return;
            }
            if (view.loading.get())
            {
                return;
            }
            String path = view.viewerActivity.purchaseManager3.getPageFilePath(page);
            if (view.viewerActivity.isStreaming)
            {
                if (!MGFileManager.fileExists(path))
                {
                    view.submitLoader(new MgvGLSurfaceView$MgvLoader(view, page, 8, path));
                    return;
                }
            }
            if (view.viewerActivity.fileManager.fileExists(path))
            {
                view.loading.set(true);
                view.viewerActivity.nativeManager.nativeReceiveRequestSlideView(page);
                view.submitLoader(new MgvGLSurfaceView$MgvLoader(view, page, 3, path));
            }
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * 目次ビューのロードを要求する。
     */
    static void access$2300(MgvGLSurfaceView view, int page)
    {
        // While the native side is loading the index title pane, the index page file is used with
        // type 5; otherwise the index file path is used with type 4. A streaming file that is
        // missing maps type 5 to loader 9 and type 4 to loader 10, and loading is not set in that
        // branch.
        readLock.lock();
        try
        {
            if (view.finishing.get())
            {
                return;
            }
            if (!view.loading.get())
            {
                String path;
                int type;
                if (view.viewerActivity.nativeManager.nativeIsLoadingIndexTitlePane())
                {
                    path = view.viewerActivity.purchaseManager3.getIndexPageFile(page);
                    type = 5;
                }
                else
                {
                    type = 4;
                    path = view.viewerActivity.purchaseManager3.getIndexFilePath(page);
                }
                if (view.viewerActivity.isStreaming && !MGFileManager.fileExists(path))
                {
                    view.viewerActivity.nativeManager.nativeReceiveRequestIndexView(page);
                    int streamingType = type == 5 ? 9 : 10;
                    view.submitLoader(new MgvGLSurfaceView$MgvLoader(view, page, streamingType, path));
                    return;
                }
                view.viewerActivity.fileManager.fileExists(path);
                view.loading.set(true);
                view.viewerActivity.nativeManager.nativeReceiveRequestIndexView(page);
                view.submitLoader(new MgvGLSurfaceView$MgvLoader(view, page, type, path));
            }
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * ストリーミング時、指定ページが表示中のページに当たるかを返す。
     */
    static boolean access$2500(MgvGLSurfaceView view, int page)
    {
        // Only streaming content can match. In display mode 1, both the current page and the page
        // after it count as shown. For example, with the current page at 10, pages 10 and 11
        // return true. Every other mode, mode 0 included, matches only the current page.
        if (view.viewerActivity.isStreaming)
        {
            if (view.nativeGetDisplayMode() == 0)
            {
                if (page == view.viewerActivity.nativeManager.getCurrentPage())
                {
                    return true;
                }
            }
            if (view.nativeGetDisplayMode() == 1)
            {
                if (page - 1 == view.viewerActivity.nativeManager.getCurrentPage())
                {
                    return true;
                }
                if (page == view.viewerActivity.nativeManager.getCurrentPage())
                {
                    return true;
                }
            }
            if (view.nativeGetDisplayMode() != 1)
            {
                if (page == view.viewerActivity.nativeManager.getCurrentPage())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ロード中でなければ全ペインを破棄する。
     */
    static boolean access$2700(MgvGLSurfaceView view)
    {
        // All native panes are cleaned up only when no load is in progress, since a running loader
        // may still be filling one. The return value tells the caller whether the cleanup
        // happened.
        if (!view.loading.get())
        {
            view.viewerActivity.nativeManager.nativeCleanUpAllPane();
            return true;
        }
        return false;
    }

    /**
     * The executor is shut down, and any load allowed to finish, before GLSurfaceView pauses its
     * GL thread.
     */
    private void pauseRendering()
    {
        shutdownExecutor();
        super.onPause();
    }

    static boolean access$3300(MgvGLSurfaceView view)
    {
        // Clears glPaused and always returns false.
        view.glPaused = false;
        return false;
    }

    /**
     * A fresh executor is created before the GL thread resumes, so requests made by the renderer
     * have somewhere to go.
     */
    private void resumeRendering()
    {
        createExecutor();
        super.onResume();
    }

    /**
     * Load完了まで待つ。
     * 10回100ミリ秒待ってもLoad完了しない場合は、Load実行中のフラグをfalseに設定する。
     */
    final void waitForLoad()
    {
        // Polls about every 100 ms. On the tenth pass, loading is forced to false and the loop
        // ends, so the wait lasts roughly one second at most. An interrupt is printed and counts
        // as one pass.
        int timeout = 10;
        while (loading.get())
        {
            Thread.yield();
            try{
                Thread.sleep(100);
            }catch(InterruptedException ex){
                ex.printStackTrace();
            }
            timeout--;
            if (timeout == 0)
            {
                loading.set(false);
            }
        }
    }

    final native void nativeGLInitialize(int width, int height);

    final native void nativeGLResize(int width, int height);

    final native int nativeGetRequestSimpleView();

    final native int nativeGetRequestWideView();

    final native int nativeLoop();

    /**
     * Two overloads: this one takes a cover or layout type, and the other takes an explicit array
     * of daily page numbers. setContent picks between them.
     */
    private native boolean nativeSetContent(int count, int layoutType, int orientation, int sw, int sh, int lw, int lh,
            byte[] drmKey, byte[] userKey);

    private native boolean nativeSetContent(int[] pages, int count, int layoutType, int orientation, int sw, int sh,
            int lw, int lh, byte[] drmKey, byte[] userKey);

    final native void nativeSetMouseEvent(int type, int x, int y);

    private native void nativeWindowFinalize();

    final native void nativeWindowInitialize(int width, int height);

    /**
     * Each observer is unregistered from the activity and nulled, so registerObservers will create
     * a new one and a repeated call does nothing.
     */
    final void unregisterObservers()
    {
        if (streamObserver != null)
        {
            viewerActivity.streamingObserver.unregisterObserver(streamObserver);
            streamObserver = null;
        }

        if (preloadObserver != null)
        {
            viewerActivity.streamingObserver.unregisterObserver(preloadObserver);
            preloadObserver = null;
        }
    }

    /**
     * Creates and registers only the observers that are currently null, so calling this twice does
     * not register duplicates.
     */
    private void registerObservers()
    {
        if (streamObserver == null)
        {
            streamObserver = new MgvGLSurfaceView$StreamingDataSetObserver(this);
            viewerActivity.streamingObserver.registerObserver(streamObserver);
        }

        if (preloadObserver == null)
        {
            preloadObserver = new MgvGLSurfaceView$StreamingDataSetObserver(this);
            viewerActivity.streamingObserver.registerObserver(preloadObserver);
        }
    }

    /**
     * ネイティブウィンドウを再初期化する。
     */
    static void access$3700(MgvGLSurfaceView view)
    {
        // Same sequence as the constructor's native setup: acquire the native manager, initialize
        // the window at the current screen size, and mark the surface ready, all under the write
        // lock.
        writeLock.lock();
        try
        {
            MGNativeManager.acquire();
            view.nativeWindowInitialize(view.viewerActivity.getScreenWidth(), view.viewerActivity.getScreenHeight());
            view.surfaceReady.set(true);
        }
        finally
        {
            writeLock.unlock();
        }
    }

    private boolean    prepareDummyImages() {
        // The dummy images are cached: each size is generated only when its file is absent. The
        // middle one uses mImgW by mImgH and the large one uses lImgW by lImgH. If the middle file
        // cannot be opened, the activity is finished as well.
        String dummyPath = viewerActivity.purchaseManager3.getContentsFilePath("dummy_middle", true);

        if (!viewerActivity.fileManager.fileExists(dummyPath))
        {
            int width = viewerActivity.purchaseManager3.getCurrentContents().mImgW;
            int height = viewerActivity.purchaseManager3.getCurrentContents().mImgH;

            try
            {
                if (!writeScaledImage(dummyPath, width, height, R.drawable.illust_magazinedummy, false))
                {
                    return false;
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                viewerActivity.finish();
                return false;
            }
        }

        String dummyPathL = viewerActivity.purchaseManager3.getContentsFilePath("dummy_large", true);
        if (!viewerActivity.fileManager.fileExists(dummyPathL))
        {
            int width = viewerActivity.purchaseManager3.getCurrentContents().lImgW;
            int height = viewerActivity.purchaseManager3.getCurrentContents().lImgH;

            try
            {
                if (!writeScaledImage(dummyPathL, width, height, R.drawable.illust_magazinedummy, false))
                {
                    return false;
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    private boolean prepareLoadingImages()
    {
        // Same caching as prepareDummyImages, but from the loading drawable and with bilinear
        // filtering on when scaling.
        String loadingPath = viewerActivity.purchaseManager3.getContentsFilePath("loading_middle", true);

        if (!viewerActivity.fileManager.fileExists(loadingPath))
        {
            int width = viewerActivity.purchaseManager3.getCurrentContents().mImgW;
            int height = viewerActivity.purchaseManager3.getCurrentContents().mImgH;

            try
            {
                if (!writeScaledImage(loadingPath, width, height, R.drawable.viewer_loading, true))
                {
                    return false;
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                return false;
            }
        }

        String loadingPathL = viewerActivity.purchaseManager3.getContentsFilePath("loading_large", true);
        if (!viewerActivity.fileManager.fileExists(loadingPathL))
        {
            int width = viewerActivity.purchaseManager3.getCurrentContents().lImgW;
            int height = viewerActivity.purchaseManager3.getCurrentContents().lImgH;

            try
            {
                if (!writeScaledImage(loadingPathL, width, height, R.drawable.viewer_loading, true))
                {
                    return false;
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    static boolean access$3900(MgvGLSurfaceView view)
    {
        // Sets needsRefresh so the next simple-view request considers the common pane, and always
        // returns true.
        view.needsRefresh = true;
        return true;
    }

    /**
     * MgvLoader用のExecutorを生成する。
     */
    final void createExecutor()
    {
        // A new single-thread executor replaces the field each time, so only one loader runs at a
        // time. The threads come from RenderThreadFactory.
        executorLock.lock();
        try
        {
            executor = Executors.newSingleThreadExecutor(new RenderThreadFactory(this));
        }
        finally
        {
            executorLock.unlock();
        }
    }

    final void shutdownExecutor()
    {
        // shutdownNow interrupts a running loader and drops queued ones. waitForLoad is called
        // after executorLock is released so a finishing loader is not blocked on that lock. When
        // no executor exists, the early return skips the wait.
        executorLock.lock();
        try
        {
            if (executor == null)
            {
                return;
            }
            executor.shutdownNow();
        }
        finally
        {

            executorLock.unlock();
        }
        waitForLoad();
    }

    final void closeViewer()
    {
        // The page is saved while the native manager can still report it. Loaders are stopped
        // before the native window is finalized so none runs against a destroyed window.
        int page = viewerActivity.nativeManager.getCurrentPage();
        saveResumePage(page);
        unregisterObservers();
        shutdownExecutor();
        destroyWindow();
    }

    static boolean access$4200(MgvGLSurfaceView view)
    {
        // Clears loadingTransition and always returns false.
        view.loadingTransition = false;
        return false;
    }

    /**
     * ロード中であればロード完了の後処理を行う。
     */
    static void access$4700(MgvGLSurfaceView view)
    {
        // Marks the load finished: view manager state 2, then a refresh request. loading is
        // cleared last, so no new request can start before the refresh has been queued.
        if (view.loading.get())
        {
            view.viewerActivity.viewManager.setLoadingState(2);
            view.glHandler.requestRefresh(0, false);
            view.loading.set(false);
        }
    }

    /**
     * GLの描画を一時停止する。
     */
    public final void pause()
    {
        // Does nothing when already paused; otherwise stops the executor and GL thread and records
        // the paused state.
        if (!glPaused)
        {
            pauseRendering();
            glPaused = true;
        }
    }

    final void saveResumePage(int value){
        // The page is stored as a file suffix in a resume record whose other fields are -1 and
        // null; getResumePageIndex converts the stored suffix back to a page.
        int page = viewerActivity.purchaseManager3.convertPageToFileSuffix(value);
        MGDatabaseManager$ResumePageData data = new MGDatabaseManager$ResumePageData(-1, page, -1, -1, null);
        ViewerUtil.saveResumePageData(viewerActivity.databaseManager, viewerActivity.isLookInside, viewerActivity.contentId, data);
    }

    /**
     * GLの描画を再開する。
     */
    public final void resume()
    {
        // Does nothing unless paused; otherwise recreates the executor, resumes the GL thread and
        // records the running state.
        if (glPaused)
        {
            resumeRendering();
            glPaused = false;
        }
    }

    /**
     * 確定的に破棄。
     */
    public final void destroyWindow()
    {
        // The surfaceReady check makes repeated calls, from closeViewer and from
        // onDetachedFromWindow, finalize the native window and release the native manager only
        // once per initialization.
        writeLock.lock();
        try
        {
            if (!surfaceReady.get())
            {
                return;
            }
            surfaceReady.set(false);
            nativeWindowFinalize();
            MGNativeManager.release();
        }
        finally
        {
            writeLock.unlock();
        }
    }

    /**
     * 終了処理が呼ばれていないかを返す。
     */
    public final boolean isActive()
    {
        return !finishing.get();
    }

    final boolean isWindowReady()
    {
        return surfaceReady.get();
    }

    final int getViewMode()
    {
        return viewMode;
    }

    public final boolean isGLPaused()
    {
        return glPaused;
    }

    /**
     * Synchronized, so two setContent calls cannot interleave. Missing content info throws. A
     * failure to prepare the dummy or loading images, or an OutOfMemoryError while doing so,
     * finishes the activity and returns false.
     */
    public final synchronized boolean setContent(){
        final ContentsInfo info = viewerActivity.purchaseManager3.getCurrentContents();
        if(info == null){
            throw new IllegalStateException("MgvGLSurfaceView#setContents() ContentInfo is null");
        }
        try
        {
            // ダミーテクスチャの生成
            boolean dummyCreated = prepareDummyImages();
            boolean loadingCreated = prepareLoadingImages();
            if (!dummyCreated || !loadingCreated)
            {
                viewerActivity.finish();
                return false;
            }

        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            viewerActivity.finish();
            return false;
        }

        final ContentsInfo contentsInfo = viewerActivity.purchaseManager3.getCurrentContents();
        if (contentsInfo == null)
        {
            throw new IllegalStateException("MgvGLSurfaceView#isNeedDisplayLargeImageResolution() ContentInfo is null");
        }

        // 中サイズの幅が画面の短辺より小さい場合は大サイズを使う
        boolean needDisplayLargeImageResolution = false;
        boolean isLandscapeOK = false;
        int screenWidth = viewerActivity.getScreenWidth();
        int screenHeight = viewerActivity.getScreenHeight();
        // The middle width is compared against the screen's short side. For example, on a 720x1280
        // screen with mImgW 600, 600 < 720, so the large images and landscape scroll are used.
        // With mImgW 800, scrolling depends only on the user preference.
        if (screenWidth < screenHeight)
        {
            if (contentsInfo.mImgW < screenWidth)
            {
                needDisplayLargeImageResolution = true;
                isLandscapeOK = true;
            }
        }
        else
        {
            if (contentsInfo.mImgW < screenHeight)
            {
                needDisplayLargeImageResolution = true;
                isLandscapeOK = true;
            }
        }

        if (!needDisplayLargeImageResolution)
        {
            // スクロール可能かどうか判定
            boolean useViewerLandscapeScroll = viewerActivity.getPreference().mUseLandscapeScroll;
            if (useViewerLandscapeScroll)
            {
                /* scrollable if setting of whole page view is on in viewer. */
                isLandscapeOK = true;
            }
        }

        if (isLandscapeOK)
        {
            useLandscapeScroll = true;
        }

        // The content key and the app id bytes go to the native side with every nativeSetContent
        // variant.
        final byte[] cipherKey = viewerActivity.purchaseManager3.getContentKey(info.contentsId);
        byte[] str = viewerActivity.getAppId().getBytes();
        // Daily-page content passes its page list, unboxed into an int array, with the middle and
        // large sizes as they are, regardless of landscape scroll.
        if(info.dailyPageEnabled && info.dailyPages != null){
            int[] pageIndex = new int[info.dailyPages.size()];
            for (int i = 0; i < info.dailyPages.size(); ++i)
            {
                pageIndex[i] = (Integer) info.dailyPages.get(i);
            }
            nativeSetContent(pageIndex, info.pageNum, info.coverType, info.orientation, info.mImgW, info.mImgH,
                    info.lImgW, info.lImgH, cipherKey, str);

        }else{

            if (viewerActivity.isLookInside)
            {

                // For look-inside content, the page count is replaced by the look-inside total,
                // and a count of zero or less finishes the activity. Under landscape scroll, the
                // large size is passed in place of the middle size.
                info.pageNum = viewerActivity.pageManager.getLookInsideReplaceTotalPageNum();
                if (info.pageNum <= 0)
                {
                    //コンテンツに異常あり
                    viewerActivity.finish();
                    return false;
                }

                if (useLandscapeScroll)
                {
                    nativeSetContent(info.pageNum, viewerActivity.pageManager.getLookInsidePageIndex(), info.orientation,

                    info.lImgW, info.lImgH, info.lImgW, info.lImgH, cipherKey, str);
                }
                else
                {
                    nativeSetContent(info.pageNum, viewerActivity.pageManager.getLookInsidePageIndex(), info.orientation,

                    info.mImgW, info.mImgH, info.lImgW, info.lImgH, cipherKey, str);
                }

                // A saved resume page is applied only when it lies in [0, pageNum). Otherwise the
                // native side keeps its own current page.
                int newResumePage = getResumePageIndex();

                if (0 <= newResumePage && newResumePage < info.pageNum)
                {
                    viewerActivity.nativeManager.setCurrentPage(newResumePage);
                }
            }
            else
            {

                if (useLandscapeScroll)
                {
                    nativeSetContent(info.pageNum, info.coverType, info.orientation,

                    info.lImgW, info.lImgH, info.lImgW, info.lImgH, cipherKey, str);
                }
                else
                {

                    nativeSetContent(info.pageNum, info.coverType, info.orientation,

                    info.mImgW, info.mImgH, info.lImgW, info.lImgH, cipherKey, str);
                }

                // Regular content needs BookInfo in Config, and the activity finishes without it.
                // Bookmarks are filled from the database only when the list is empty, so ones
                // already held are not loaded twice.
                BookInfo book = (BookInfo) Config.getInstance().getValue("BookInfo", null);
                if (book == null)
                {
                    Log.e("PUBLIS", "MgvGLSurfaceView#setContent bookInfo is null");

                    viewerActivity.finish();
                    return false;
                }

                ArrayList bookmarks = book.getBookmarks();
                if (bookmarks.isEmpty())
                {
                    viewerActivity.databaseManager.getBookmarkList(bookmarks, info.contentsId);
                    book.setBookmarks(bookmarks);
                }

                int newResumePage = getResumePageIndex();

                if (0 <= newResumePage && newResumePage < info.pageNum)
                {
                    viewerActivity.nativeManager.setCurrentPage(newResumePage);
                }
            }

        }
        
        // Unregistering first guarantees that fresh observers are registered for this content.
        if (viewerActivity.isStreaming)
        {
            unregisterObservers();
            registerObservers();
        }

        int simpleViewWidth = viewerActivity.nativeManager.nativeGetSimpleViewWidth();
        int simpleViewHeight = viewerActivity.nativeManager.nativeGetSimpleViewHeight();
        viewerActivity.viewManager.setViewSize(simpleViewWidth, simpleViewHeight);
        viewerActivity.viewManager.getViewMenu();
        ViewMenu.emptyHookI();
        viewerActivity.purchaseManager3.setLastOpenDate(info.contentsId, new java.util.Date());

        // needsRefresh lets the first simple-view request load the common pane. pageIndex -2 and
        // savedPageIndex -1 reset page tracking for the new content.
        this.needsRefresh = true;
        pageIndex = -2;
        savedPageIndex = -1;
        WindowUtil.setFullScreen(viewerActivity.getWindow(), true);

        // Content with a non-zero scrollMode is locked to portrait and the handler is sent
        // orientation message 12. Otherwise the orientation follows the activity, and a refresh is
        // requested.
        if (info.scrollMode != 0)
        {
            viewerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {

            viewerActivity.updateOrientation();
        }
        if (!viewerActivity.isLookInside)
        {
            // When the contents list needs updating, the purchase button update waits for
            // ContentsListObserver; otherwise it happens now.
            if (viewerActivity.purchaseManager3.needsContentsListUpdate())
            {
                viewerActivity.purchaseManager3.addObserver(new ContentsListObserver(this));
            }
            else
            {
                viewerActivity.viewManager.getViewMenu().updatePurchaseButton();
            }
        }

        if (info.scrollMode != 0)
        {
            glHandler.sendOrientation(12);

        }
        else
        {
            glHandler.requestRefresh(0, true);
        }

        return true;
    }

    final int getResumePageIndex()
    {
        // With no saved record the viewer opens at page 1. Otherwise the stored file suffix, read
        // through getEx1, is converted back to a page number.
        MGDatabaseManager$ResumePageData data = ViewerUtil.loadResumePageData(viewerActivity.databaseManager, viewerActivity.isLookInside, viewerActivity.contentId);

        if (data == null)
        {
            // 保存されたページが無い場合は1を返す
            return 1;
        }

        int value = viewerActivity.purchaseManager3.convertFileSuffixToPage(data.getEx1());
        return value;
    }

    public native int nativeGetDisplayMode();

    /**
     * The native window is released when the view leaves its window, in case closeViewer never
     * ran.
     */
    @Override
    protected void    onDetachedFromWindow()
    {
        Log.i("PUBLIS", "MgvGLSurfaceView.onDetachedFromWindow");
        destroyWindow();
        super.onDetachedFromWindow();
    }

    /**
     * Key-down is never consumed; all handling happens on key-up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    /**
     * Back first closes a visible previous or next web view, then the menu. After that, keys map
     * by viewMode. Mode 0: center or enter taps the screen center, and left/right post messages
     * 26/27. Mode 1: back and center both tap the center, and arrows are forwarded. Mode 2: back
     * taps near the top center. Modes 7 and 9: back shuts down the renderer. Modes 10 to 12: back
     * is swallowed. Anything else returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            if (viewerActivity.viewManager.getPrevWebView() != null && viewerActivity.viewManager.getPrevWebView().isViewShown())
            {
                viewerActivity.viewManager.getPrevWebView().handleKeyUp(keyCode, event);
                return true;
            }
            if (viewerActivity.viewManager.getNextWebView() != null && viewerActivity.viewManager.getNextWebView().isViewShown())
            {
                viewerActivity.viewManager.getNextWebView().handleKeyUp(keyCode, event);
                return true;
            }
            if (viewerActivity.viewManager.getViewMenu().isMenuShown())
            {
                viewerActivity.viewManager.getViewMenu().hideMenu();
                return true;
            }
        }
        if (0 == viewMode)
        {
            if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode)
            {
                glHandler.sendPointerEvent(viewerActivity.getScreenWidth() / 2, viewerActivity.getScreenHeight() / 2, 2);
                return true;
            }
            else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode)
            {
                glHandler.sendWait(26, 0);
                return true;
            }
            else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)
            {
                glHandler.sendWait(27, 0);
                return true;
            }
        }
        else if (1 == viewMode)
        {
            if (KeyEvent.KEYCODE_BACK == keyCode)
            {
                glHandler.sendPointerEvent(viewerActivity.getScreenWidth() / 2, viewerActivity.getScreenHeight() / 2, 2);
                return true;

            }
            else if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode)
            {
                glHandler.sendPointerEvent(viewerActivity.getScreenWidth() / 2, viewerActivity.getScreenHeight() / 2, 2);
                return true;
            }
            else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode)
            {
                glHandler.sendKeyEvent(keyCode);
                return true;
            }
            else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)
            {
                glHandler.sendKeyEvent(keyCode);
                return true;
            }
            else if (KeyEvent.KEYCODE_DPAD_UP == keyCode)
            {
                glHandler.sendKeyEvent(keyCode);
                return true;
            }
            else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode)
            {
                glHandler.sendKeyEvent(keyCode);
                return true;
            }
        }
        else if (2 == viewMode)
        {
            if (KeyEvent.KEYCODE_BACK == keyCode)
            {
                // The tap lands 10 px left of the horizontal center and 10 px below the top edge,
                // sent with event type 1.
                glHandler.sendPointerEvent(viewerActivity.getScreenWidth() / 2 - 10, 10, 1);
                return true;
            }
            else if (KeyEvent.KEYCODE_DPAD_UP == keyCode)
            {
                glHandler.sendKeyEvent(keyCode);
                return true;
            }
            else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode)
            {
                glHandler.sendKeyEvent(keyCode);
                return true;
            }
        }
        else if (7 == viewMode || 9 == viewMode)
        {
            if (KeyEvent.KEYCODE_BACK == keyCode)
            {
                viewerActivity.glSurface.glHandler.shutdownRenderer();
                return true;
            }
        }
        else if (10 == viewMode || 11 == viewMode || 12 == viewMode)
        {
            if (KeyEvent.KEYCODE_BACK == keyCode)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Observers are always dropped, but the executor and GL thread are paused only when glPaused
     * is set. Config is saved on every pause, and save errors are only printed.
     */
    @Override
    public void onPause()
    {
        Log.i("PUBLIS", "MgvGLSurfaceView.onPause");
        unregisterObservers();
        if (glPaused)
        {
            pauseRendering();
        }
        try
        {
            Config.getInstance().save();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Resumes rendering when glPaused is set, then sets glPaused to true. pageIndex becomes -1
     * only if the activity reports it is resumed. Streaming observers come back, and any open end
     * function, enquete or buy dialogs are resumed.
     */
    @Override
    public void onResume()
    {
        Log.i("PUBLIS", "MgvGLSurfaceView.onResume");

        if (glPaused)
        {
            resumeRendering();
        }

        if (viewerActivity.isResumed())
        {
            pageIndex = -1;
        }
        glPaused = true;

        if (viewerActivity.isStreaming)
        {
            registerObservers();
        }

        if (endFunction != null)
        {
            endFunction.onResume2();
        }

        if (enquete != null)
        {
            enquete.resume();
        }

        if (buyDialog != null)
        {
            buyDialog.resume();
        }

        if (buyDialogAlt != null)
        {
            buyDialogAlt.resume();
        }
    }

    public void setUseGLPause(boolean pause)
    {
        glPaused = pause;
    }

    /**
     * When content is loaded, a visible previous web view, or else next web view, is hidden and
     * its page is kept in glHandler.pendingPage. With neither visible, pendingPage becomes -1.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        super.surfaceChanged(holder, format, w, h);
        if (viewerActivity.purchaseManager3 != null && viewerActivity.purchaseManager3.hasCurrentContents())
        {
            if (viewerActivity.viewManager.getPrevWebView() != null && viewerActivity.viewManager.getPrevWebView().isViewShown())
            {
                viewerActivity.viewManager.getPrevWebView().hide(false);
                glHandler.pendingPage = viewerActivity.viewManager.getPrevWebView().currentPage;
            }
            else if (viewerActivity.viewManager.getNextWebView() != null && viewerActivity.viewManager.getNextWebView().isViewShown())
            {
                viewerActivity.viewManager.getNextWebView().hide(false);
                glHandler.pendingPage = viewerActivity.viewManager.getNextWebView().currentPage;
            }
            else
            {
                glHandler.pendingPage = -1;
            }
        }
    }
}
