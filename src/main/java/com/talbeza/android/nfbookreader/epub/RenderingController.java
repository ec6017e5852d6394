/*
 * Keeps a pool of up to six WebView-backed controllers that render book documents, and answers
 * layout, drawing, hit-testing, text and search queries with them. Most queries wrap their reply
 * in a one-off rendering listener and hand it to render, which attaches it to a controller already
 * holding the same parameter or queues a request. The render thread's handler starts queued
 * requests one per pass once every controller is idle, and with nothing queued it pre-renders
 * hinted parameters in order. Renderings missing resources are retried through the shared listener
 * and ResourceAvailability; stop empties the pool.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.ResultHandler;
import com.talbeza.android.nflifebrowser.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Renders HTML and manages an internal WebView(s) to do that.
 */
final class RenderingController {
    /**
     * Every instance's handler runs on this one thread, started once when the class loads.
     */
    private static final HandlerThread renderThread = new HandlerThread("EPUB WebView");

    static {
        renderThread.start();
    }

    private final Context context;

    // WebViews released from their controllers, kept for reuse.
    private final List spareViews = new ArrayList();

    /**
     * Active controllers, at most six because obtainController stops creating WebViews at that
     * size; findController moves a hit to the end, so the list runs from least to most recently
     * used.
     */
    final List controllers = new ArrayList(6);
    /**
     * Parameters to pre-render when no request is queued, in priority order and capped at six;
     * their positions also rank idle controllers for take-over.
     */
    final List hintedParameters = new ArrayList();

    /**
     * Requests with no matching controller, started in arrival order, one per pass of the render
     * thread.
     */
    final Queue pendingRequests = new LinkedList();

    /**
     * The one listener attached to every new controller and to the availability tracker; it parks
     * and retries renderings with missing resources.
     */
    private final RenderingController$ListenerImpl listener = new RenderingController$ListenerImpl(this, (byte) 0);

    final ResourceAvailability availability = new ResourceAvailability();

    /**
     * Used as a set of weakly held listeners: values are always null and only the keys are read.
     */
    final Map renderabilityListeners = new WeakHashMap();

    final Cache cache;
    private int generation = 0;

    private final Handler handler = new Handler(renderThread.getLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MESSAGE_SCHEDULE_PROCESS:
                    // Schedule messages posted meanwhile collapse into this one pass.
                    removeMessages(MESSAGE_SCHEDULE_PROCESS);
                    // A pass does nothing while any controller is busy; the shared listener's
                    // onRendered schedules another pass when a rendering finishes.
                    for (Iterator iterator2 = controllers.iterator(); iterator2.hasNext(); ) {
                        WebViewController webViewController = (WebViewController) iterator2.next();
                        if (!webViewController.isIdle()) {
                            // Need to wait while an asynchronous WebView operations finish.
                            return;
                        }
                    }
                    // Queued requests come before hinted pre-rendering, and only one is started
                    // per pass.
                    RenderingController$WebViewRequest request =
                            (RenderingController$WebViewRequest) pendingRequests.poll();
                    if (request != null) {
                        // Every controller was just found idle and bonus 0 accepts any rank, so
                        // when the pool is full a victim is always found.
                        WebViewController webViewController =
                                obtainController(0, request.parameter, request.paginationType);
                        if (webViewController != null) {
                            // The new controller already reports to the shared listener; this adds
                            // the caller's reply listener.
                            webViewController.addRenderingListener(request.listener);
                        }
                    } else if (!stopped) {
                        // Starts the first hinted parameter not held by a controller, passing its
                        // position as the bonus so it can displace only a controller hinted at
                        // that position or later, or not hinted at all.
                        int index = 0;
                        while (index < hintedParameters.size()) {
                            RenderingController$HintedRenderingParameter hintedRenderingParameter = (RenderingController$HintedRenderingParameter) hintedParameters.get(index);
                            RenderingParameter parameter = hintedRenderingParameter.getParameter();
                            if (findController(parameter) != null) {
                                index++;
                            } else {
                                obtainController(index, parameter, hintedRenderingParameter.getPaginationType());
                                // At most one pre-render starts per pass; the next pass comes when
                                // it finishes.
                                return;
                            }
                        }
                    }
                    break;

                case MESSAGE_NOTIFY_RENDERABLE:
                    // notifyRenderable posts here, so the tracker is updated on the render thread
                    // rather than the caller's.
                    availability.markAvailable((String) message.obj);
                    break;

                case MESSAGE_STOP_SYNC:
                    // Counting down releases the thread blocked in stopSync once the pool is
                    // emptied.
                    stop();
                    ((CountDownLatch) message.obj).countDown();
                    break;
            }
        }
    };

    /**
     * Until markReady sets this, renderings are never checked for missing resources and count as
     * complete; volatile so a write from another thread is seen on the render thread.
     */
    volatile boolean ready = false;
    /**
     * Once set, hinted pre-rendering stops and new controllers are not kept in the pool.
     */
    volatile boolean stopped = false;
    private static final int MESSAGE_SCHEDULE_PROCESS = 1;
    private static final int MESSAGE_NOTIFY_RENDERABLE = 2;
    private static final int MESSAGE_STOP_SYNC = 3;

    public RenderingController(Context context, Cache cache) {
        if (context == null || cache == null) {
            throw new NullPointerException();
        }
        this.context = context;
        this.cache = cache;
        // Routes availability events to the shared listener, which resubmits parked requests.
        availability.setListener(this.listener);
    }

    public static Looper getRenderLooper() {
        return renderThread.getLooper();
    }

    /**
     * Takes a WebView from the spares first, then creates one while fewer than six controllers
     * exist, and otherwise takes over an idle controller's. bonus is the requested parameter's
     * hinted position, 0 for a queued request.
     */
    private WebViewController obtainController(int bonus, RenderingParameter parameter,
                                               PaginationType paginationType) {
        WebView webView;
        if (!spareViews.isEmpty()) {
            webView = (WebView) spareViews.remove(spareViews.size() - 1);
        } else if (controllers.size() < 6) {
            webView = new WebView(context);
        } else {
            // Take over the idle WebView whose parameter is hinted last (or not at all),
            // provided that it is hinted no earlier than the requested one.
            int victimIndex = -1;
            // A candidate needs rank above bonus - 1, that is at least bonus. With bonus 2 and
            // four hints, idle controllers ranked 0 and 1 are spared, one ranked 3 qualifies, and
            // an unhinted one (Integer.MAX_VALUE) beats it.
            int victimRank = bonus - 1;
            for (int index = 0; index < controllers.size(); index++) {
                WebViewController candidate = (WebViewController) controllers.get(index);
                if (candidate.isIdle()) {
                    RenderingParameter candidateParameter = candidate.parameter;
                    // Rank is the position of the first hinted parameter this controller matches.
                    int rank = 0;
                    while (rank < hintedParameters.size()
                            && !candidateParameter.matches(((RenderingController$HintedRenderingParameter) hintedParameters.get(rank)).getParameter())) {
                        rank++;
                    }
                    if (rank >= hintedParameters.size()) {
                        rank = Integer.MAX_VALUE;
                    }
                    // The strict comparison keeps the earliest index on ties, which is the least
                    // recently found controller.
                    if (rank > victimRank) {
                        victimIndex = index;
                        victimRank = rank;
                    }
                }
            }
            // Take-over removes the victim from the pool and keeps only its WebView.
            webView = victimIndex < 0 ? null : ((WebViewController) controllers.remove(victimIndex)).detachWebView();
        }

        if (webView == null) {
            // With no spare, no room and no idle controller hinted late enough, nothing is
            // rendered.
            return null;
        }
        WebViewController webViewController = new WebViewController(webView, parameter, paginationType, generation);
        webViewController.addRenderingListener(listener);
        // After stop the controller is still returned, but its WebView goes to the spares instead
        // of the pool, kept only when no spare is held.
        if (!stopped) {
            controllers.add(webViewController);
        } else {
            webView = (webViewController).detachWebView();
            if (spareViews.isEmpty()) {
                spareViews.add(webView);
            }
        }
        return webViewController;
    }

    /**
     * Linear search for a controller with a matching parameter; a hit moves to the end of the
     * list, marking it most recently used.
     */
    private WebViewController findController(RenderingParameter parameter) {
        for (int index = 0; index < controllers.size(); ++index) {
            WebViewController  webViewController  = (WebViewController) controllers.get(index);
            if (!webViewController.parameter.matches(parameter)) {
                continue;
            }
            controllers.remove(index);
            controllers.add(webViewController);
            return webViewController ;
        }
        return null;
    }

    /**
     * Reuses a controller already holding this parameter by adding the listener to it; otherwise
     * queues a request and wakes the render thread.
     */
    private void render(RenderingParameter parameter, PaginationType paginationType,
                        WebViewController.RenderingListener listener) {
        WebViewController  webViewController = findController(parameter);
        if (webViewController  != null) {
            webViewController.addRenderingListener(listener);
        } else {
            pendingRequests.add(new RenderingController$WebViewRequest(parameter, paginationType, listener));
            scheduleProcess();
        }
    }

    /**
     * Same routing as render, for a request built elsewhere, such as a retry parked by the shared
     * listener.
     */
    final void submit(RenderingController$WebViewRequest request) {
        WebViewController webViewController = findController(request.parameter);
        if (webViewController != null) {
            webViewController.addRenderingListener(request.listener);
        } else {
            pendingRequests.add(request);
            scheduleProcess();
        }
    }

    /**
     * A null path releases every controller, otherwise only those showing that path; their
     * WebViews become spares.
     */
    final void releaseControllers(String path) {
        for (Iterator iterator = controllers.iterator(); iterator.hasNext(); ) {
            WebViewController webViewController = (WebViewController) iterator.next();
            if (path == null || webViewController.parameter.path.contentEquals(path)) {
                iterator.remove();
                spareViews.add(webViewController.detachWebView());
            }
        }
    }

    /**
     * Posts a pass to the render thread; duplicates merge when the pass runs.
     */
    final void scheduleProcess() {
        handler.sendEmptyMessage(MESSAGE_SCHEDULE_PROCESS);
    }

    /**
     * Empties the pool before raising the flag that ends pre-rendering and pooling.
     */
    final void stop() {
        releaseControllers(null);
        stopped = true;
    }

    /**
     * Held weakly, so a listener referenced nowhere else can drop out without removal; adding one
     * twice keeps a single entry.
     */
    public final void addRenderabilityListener(RenderingController$RenderabilityListener renderabilityListener) {
        renderabilityListeners.put(renderabilityListener, null);
    }

    /**
     * After rendering, the controller's renderSize gets the width and height and answers through a
     * ResultHandler message; a failed WebView gets null.
     */
    public final void renderSize(RenderingParameter parameter, PaginationType paginationType,
                                 int width, int height, ResultCallback resultCallback) {
        if (resultCallback == null) {
            // We expect that "null" is never passed as a result callback.
            throw new NullPointerException();
        }

        class RenderSizeCallback implements WebViewController.RenderingListener {
            public RenderSizeCallback() {
            }

            @Override
            public final void onRendered(WebViewController webViewController) {
                if (webViewController.hasError()) {
                    // The WebView encountered an error.
                    resultCallback.onResult(null);
                } else {
                    webViewController.renderSize(width, height, new ResultHandler(resultCallback).obtainMessage());
                }
            }
        }
        render(parameter, paginationType, new RenderSizeCallback());
    }

    /**
     * Reports true once the page is drawn onto the canvas, or false for a busy or incomplete
     * rendering; unlike the other queries a null callback is accepted and simply gets no report.
     */
    public final void drawPage(RenderingParameter parameter, PaginationType paginationType,
                               Canvas canvas, ResultCallback resultCallback) {
        class DrawPageCallback implements WebViewController.RenderingListener {
            public DrawPageCallback() {
            }

            @Override
            public final void onRendered(WebViewController webViewController) {
                boolean succeeded = false;
                Set<String> dependencies = null;
                // Busy counts as incomplete; missing resources are checked only after markReady.
                if (!webViewController.isIdle()) {
                    dependencies = Collections.emptySet();
                } else {
                    if (ready) {
                        Set set = webViewController.getMissingResources();
                        if (!set.isEmpty()) {
                            dependencies = set;
                        }
                    }
                }
                if (dependencies == null) {
                    // We don't render a partial page.
                    WebViewController.SearchState searchState = null;
                    int count = canvas.save();
                    // We expect both X and Y scaling are the same.
                    float[] matrixBuf = new float[9];
                    (canvas.getMatrix()).getValues(matrixBuf);
                    // Index 0 of the matrix values is the X scale. The canvas is unscaled and the
                    // scale handed to draw instead: with scale 2 the canvas gets scale(0.5, 0.5)
                    // and draw receives 2.
                    float scale = matrixBuf[0];
                    canvas.scale(1.0f / scale, 1.0f / scale);

                    webViewController.draw(canvas, scale, searchState);


                    // Puts back the caller's transform, so the canvas leaves this method as it
                    // came in.
                    canvas.restoreToCount(count);
                    succeeded = true;
                }
                if (resultCallback != null) {
                    resultCallback.onResult(Boolean.valueOf(succeeded));
                }
            }
        }

        render(parameter, paginationType, new DrawPageCallback());
    }

    /**
     * The controller answers for the point through a ResultHandler message; a failed rendering
     * gets null.
     */
    public final void findAtPoint(RenderingParameter parameter, PaginationType paginationType, PointF point, ResultCallback resultCallback) {
        if (resultCallback == null) {
            // We expect that "null" is never passed as a result callback.
            throw new NullPointerException();
        }

        class FindAtPointCallback implements WebViewController.RenderingListener {
            public FindAtPointCallback() {
            }

            @Override
            public final void onRendered(WebViewController webViewController) {
                if (webViewController.hasError()) {
                    // The WebView encountered an error.
                    resultCallback.onResult(null);
                } else {
                    webViewController.findAtPoint(point, new ResultHandler(resultCallback).obtainMessage());
                }
            }
        }

        render(parameter, paginationType, new FindAtPointCallback());
    }

    /**
     * Same pattern as findAtPoint, with a rectangle instead of a point.
     */
    public final void extractRect(RenderingParameter parameter, PaginationType paginationType, Rect rect, ResultCallback resultCallback) {
        class ExtractRectCallback implements WebViewController.RenderingListener {

            public ExtractRectCallback() {
            }

            @Override
            public final void onRendered(WebViewController webViewController) {
                if (webViewController.hasError()) {
                    // The WebView encountered an error.
                    resultCallback.onResult(null);
                } else {
                    webViewController.extractRect(rect, new ResultHandler(resultCallback).obtainMessage());
                }
            }
        }

        if (resultCallback == null) {
            // We expect that "null" is never passed as a result callback.
            throw new NullPointerException();
        }

        render(parameter, paginationType, new ExtractRectCallback());
    }

    /**
     * Answers from the cache when a summary is stored for this parameter; otherwise renders and
     * replies with the summary, or null when the controller is busy or still missing resources.
     */
    public final void getSummary(RenderingParameter parameter, PaginationType paginationType, ResultCallback resultCallback) {
        class GetSummaryCallback implements WebViewController.RenderingListener {
            public GetSummaryCallback() {
            }

            @Override
            public final void onRendered(WebViewController webViewController) {
                Set set = null;
                if (!webViewController.isIdle()) {
                    set = Collections.emptySet();
                } else {
                    if (ready) {
                        set = webViewController.getMissingResources();
                        if (set.isEmpty()) {
                            set = null;
                        }
                    }
                }
                WebViewController.RenderingSummary webViewSummary = set == null ? webViewController.getSummary() : null;
                resultCallback.onResult(webViewSummary);
            }
        }

        if (resultCallback == null) {
            // We expect that "null" is never passed as a result callback.
            throw new NullPointerException();
        }
        WebViewController.RenderingSummary wbviewSummary = cache.getSummary(parameter);
        if (wbviewSummary != null) {
            resultCallback.onResult(wbviewSummary);
        } else {
            render(parameter, paginationType, new GetSummaryCallback());
        }
    }

    /**
     * Hands the search string to the controller, which replies through a ResultHandler message; a
     * failed rendering gets null.
     */
    public final void search(RenderingParameter parameter, PaginationType paginationType, String str, ResultCallback resultCallback) {
        class SearchCallback implements WebViewController.RenderingListener {
            public SearchCallback() {
            }

            @Override
            public final void onRendered(WebViewController webViewController) {
                if (webViewController.hasError()) {
                    // The WebView encountered an error.
                    resultCallback.onResult(null);
                } else {
                    webViewController.search(str, new ResultHandler(resultCallback).obtainMessage());
                }
            }
        }

        if (resultCallback == null) {
            // We expect that "null" is never passed as a result callback.
            throw new NullPointerException();
        }

        render(parameter, paginationType, new SearchCallback());
    }

    /**
     * Posts the path so the tracker is marked on the render thread, not the caller's.
     */
    public final void notifyRenderable(String path) {
        handler.obtainMessage(MESSAGE_NOTIFY_RENDERABLE, path).sendToTarget();
    }

    /**
     * Keeps only the first six hints, one per pooled controller, and wakes the render thread; a
     * null list clears the hints without scheduling a pass.
     */
    public final void setHintedParameters(List list) {
        hintedParameters.clear();
        if (list != null) {
            if (list.size() > 6) {
                list = list.subList(0, 6);
            }
            hintedParameters.addAll(list);
            scheduleProcess();
        }
    }

    public final void markReady() {
        ready = true;
    }

    /**
     * The controller answers with the link at the point through a ResultHandler message; a failed
     * rendering gets null.
     */
    public final void getLinkAtPoint(RenderingParameter parameter, PaginationType paginationType, PointF point, ResultCallback resultCallback) {
        class GetLinkAtPointCallback implements WebViewController.RenderingListener {
            public GetLinkAtPointCallback() {
            }

            @Override
            public final void onRendered(WebViewController webViewController) {
                if (webViewController.hasError()) {
                    // The WebView encountered an error.
                    resultCallback.onResult(null);
                } else {
                    webViewController.getLinkAtPoint(point, new ResultHandler(resultCallback).obtainMessage());
                }
            }
        }

        if (resultCallback == null) {
            // We expect that "null" is never passed as a result callback.
            throw new NullPointerException();
        }

        render(parameter, paginationType, new GetLinkAtPointCallback());
    }

    /**
     * Unlike the other point and rectangle queries, the answer is read directly and delivered from
     * onRendered, not through a ResultHandler message.
     */
    public final void getLinkRect(RenderingParameter parameter, PaginationType paginationType, Rect rect, ResultCallback resultCallback) {
        class GetLinkRectCallback implements WebViewController.RenderingListener {
            public GetLinkRectCallback() {
            }

            @Override
            public final void onRendered(WebViewController webViewController) {
                resultCallback.onResult(webViewController.hasError() ? null : webViewController.getLinkRect(rect));
            }
        }

        if (resultCallback == null) {
            // We expect that "null" is never passed as a result callback.
            throw new NullPointerException();
        }

        render(parameter, paginationType, new GetLinkRectCallback());
    }

    /**
     * Replies with the page text, an empty string when the controller has none, or null when it is
     * busy or still missing resources.
     */
    public final void getPageText(RenderingParameter parameter, PaginationType paginationType, ResultCallback resultCallback) {
        class GetPageTextCallback implements WebViewController.RenderingListener {
            public GetPageTextCallback() {
            }

            @Override
            public final void onRendered(WebViewController webViewController) {
                Set set = null;
                String pageText = "";
                if (!webViewController.isIdle()) {
                    set = Collections.emptySet();
                } else {
                    if (ready) {
                        set = webViewController.getMissingResources();
                        if (set.isEmpty()) {
                            set = null;
                        }
                    }
                }
                if (set == null) {

                    String text = webViewController.getText();
                    if (text != null) {
                        pageText = text;
                    }
                } else {
                    pageText = null;
                }
                resultCallback.onResult(pageText);
            }
        }

        if (resultCallback == null) {
            // We expect that "null" is never passed as a result callback.
            throw new NullPointerException();
        }

        render(parameter, paginationType, new GetPageTextCallback());
    }

    /**
     * On the render thread it stops at once, as waiting there would block the thread that must
     * handle the stop message; elsewhere it posts the stop and blocks until it has run.
     * Interruption becomes an AssertionError.
     */
    public final void stopSync() {
        if (Looper.myLooper() == renderThread.getLooper()) {
            stop();
        } else {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            handler.obtainMessage(MESSAGE_STOP_SYNC, countDownLatch).sendToTarget();
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
