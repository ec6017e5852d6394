package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nflifebrowser.webkit.BookmarkData;
import com.talbeza.android.nflifebrowser.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lays out one document of a RenderingParameter in a WebView and answers what the pages need of
 * it: its size and writing mode (the summary), its drawing, and the text and links at a place.
 * After the page loads, one script reads the document's size, background, writing mode and the
 * boxes of its text nodes and links; the queries are answered from those boxes.
 */
final class WebViewController {
    interface RenderingListener {
        void onRendered(WebViewController controller);
    }

    /**
     * What laying out a document gave: writing mode, pagination, background and the laid-out
     * content rectangle in pixels.
     */
    static final class RenderingSummary {
        public final boolean horizontalText;
        public final PaginationType paginationType;
        public final int backgroundColor;
        public final Rect contentRect;
        public final WebView.ViewportData viewportData;

        public RenderingSummary(boolean horizontalText, PaginationType paginationType, int backgroundColor,
                Rect contentRect, WebView.ViewportData viewportData) {
            this.horizontalText = horizontalText;
            this.paginationType = paginationType;
            this.backgroundColor = backgroundColor;
            this.contentRect = contentRect;
            this.viewportData = viewportData;
        }
    }

    /** The places a search found, marked when the page is drawn. */
    static final class SearchState {
        final List<RectF> matches = new ArrayList<RectF>();
    }

    /** A text node or a link with its box, in pixels. */
    private static final class Box {
        final String text;
        final RectF rect;

        Box(String text, RectF rect) {
            this.text = text;
            this.rect = rect;
        }
    }

    private static final String MEASURE_SCRIPT = "(function(){var d=document.documentElement,b=document.body||d,"
            + "s=getComputedStyle(b),o={w:Math.max(d.scrollWidth,b.scrollWidth),h:Math.max(d.scrollHeight,b.scrollHeight),"
            + "bg:s.backgroundColor,v:/vertical/.test(getComputedStyle(d).writingMode||''),t:[],a:[]};"
            + "function r(c){return [c.left,c.top,c.right,c.bottom];}"
            + "var w=document.createTreeWalker(b,NodeFilter.SHOW_TEXT,null,false),n;"
            + "while((n=w.nextNode())){var g=document.createRange();g.selectNodeContents(n);"
            + "o.t.push([n.data].concat(r(g.getBoundingClientRect())));}"
            + "var l=document.querySelectorAll('a[href]');for(var i=0;i<l.length;i++)"
            + "o.a.push([l[i].getAttribute('href')].concat(r(l[i].getBoundingClientRect())));"
            + "return JSON.stringify(o);})()";

    final RenderingParameter parameter;
    private final WebView webView;
    private final PaginationType paginationType;
    final int generation;
    private final List<RenderingListener> listeners = new ArrayList<RenderingListener>();
    private final Set<String> missing = new HashSet<String>();
    private final List<Box> texts = new ArrayList<Box>();
    private final List<Box> links = new ArrayList<Box>();
    private RenderingSummary summary;
    private boolean idle = false;
    private boolean error = false;

    public WebViewController(WebView webView, RenderingParameter parameter, PaginationType paginationType, int generation) {
        this.webView = webView;
        this.parameter = parameter;
        this.paginationType = paginationType;
        this.generation = generation;
        WebSettings settings = webView.getSettings();
        settings.setTextZoom(parameter.fontSize);
        if (parameter.fontFace != BookEPUB$FontFace.AUTHOR)
            settings.setStandardFontFamily(parameter.fontFace == BookEPUB$FontFace.SERIF ? "serif" : "sans-serif");
        layout(parameter.width, parameter.height);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                if (parameter.vertical)
                    view.evaluateJavascript("document.documentElement.style.writingMode='vertical-rl'", null);
                measure();
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError e) {
                if (request.isForMainFrame())
                    error = true;
                else
                    missing.add(request.getUrl().toString());
            }
        });
        webView.loadUrl(parameter.path);
    }

    private void layout(int width, int height) {
        webView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        webView.layout(0, 0, width, height);
    }

    /** Reads the laid-out document, then tells the listeners. */
    private void measure() {
        webView.evaluateJavascript(MEASURE_SCRIPT, value -> {
            try {
                JSONObject o = new JSONObject(new JSONArray("[" + value + "]").getString(0));
                float scale = webView.getResources().getDisplayMetrics().density;
                texts.clear();
                links.clear();
                read(o.getJSONArray("t"), texts, scale);
                read(o.getJSONArray("a"), links, scale);
                boolean horizontal = !o.optBoolean("v") && !parameter.vertical;
                Rect content = new Rect(0, 0, Math.max(parameter.width, Math.round(o.getInt("w") * scale)),
                        Math.max(parameter.height, Math.round(o.getInt("h") * scale)));
                summary = new RenderingSummary(horizontal, paginationType, cssColor(o.optString("bg")), content, null);
                layout(content.width(), content.height());
            } catch (JSONException e) {
                error = true;
            }
            idle = true;
            List<RenderingListener> waiting = new ArrayList<RenderingListener>(listeners);
            listeners.clear();
            for (RenderingListener l : waiting)
                if (l != null)
                    l.onRendered(this);
        });
    }

    private static void read(JSONArray boxes, List<Box> into, float scale) throws JSONException {
        for (int i = 0; i < boxes.length(); i++) {
            JSONArray b = boxes.getJSONArray(i);
            into.add(new Box(b.getString(0), new RectF((float) b.getDouble(1) * scale, (float) b.getDouble(2) * scale,
                    (float) b.getDouble(3) * scale, (float) b.getDouble(4) * scale)));
        }
    }

    /** "rgb(r, g, b)" or "rgba(r, g, b, a)"; a transparent or unknown colour is white. */
    private static int cssColor(String css) {
        String[] v = css.replaceAll("[^0-9.,]", "").split(",");
        if (v.length < 3 || v.length > 3 && Float.parseFloat(v[3]) == 0f)
            return Color.WHITE;
        return Color.rgb(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
    }

    public boolean isIdle() {
        return idle;
    }

    public boolean hasError() {
        return error;
    }

    /** Called at once when the document is already laid out. */
    public void addRenderingListener(RenderingListener listener) {
        if (!idle)
            listeners.add(listener);
        else if (listener != null)
            listener.onRendered(this);
    }

    public WebView detachWebView() {
        webView.stopLoading();
        webView.setWebViewClient(new WebViewClient());
        idle = false;
        return webView;
    }

    public Set getMissingResources() {
        return missing;
    }

    public RenderingSummary getSummary() {
        return summary;
    }

    public PaginationType getPaginationType() {
        return paginationType;
    }

    private String textIn(RectF area) {
        StringBuilder text = new StringBuilder();
        for (Box b : texts)
            if (area == null || RectF.intersects(area, b.rect))
                text.append(b.text);
        return text.toString();
    }

    public String getText() {
        return textIn(null);
    }

    /** The text shown inside the rectangle. */
    public String getLinkRect(Rect rect) {
        return textIn(new RectF(rect));
    }

    private Box linkAt(PointF point) {
        for (Box b : links)
            if (b.rect.contains(point.x, point.y))
                return b;
        return null;
    }

    public void draw(Canvas canvas, float scale, SearchState searchState) {
        int saved = canvas.save();
        canvas.scale(scale, scale);
        webView.draw(canvas);
        if (searchState != null) {
            Paint mark = new Paint();
            mark.setColor(0x60ffff00);
            for (RectF r : searchState.matches)
                canvas.drawRect(r, mark);
        }
        canvas.restoreToCount(saved);
    }

    /** Lays the document out again at the size and answers the size of its content. */
    public void renderSize(int width, int height, Message reply) {
        layout(width, height);
        reply.obj = new Size2D(webView.getMeasuredWidth(), Math.max(height,
                Math.round(webView.getContentHeight() * webView.getResources().getDisplayMetrics().density)));
        reply.sendToTarget();
    }

    /** Answers the href of the link at the point, or null. */
    public void findAtPoint(PointF point, Message reply) {
        Box link = linkAt(point);
        reply.obj = link == null ? null : link.text;
        reply.sendToTarget();
    }

    /** Answers the outline of the link at the point, or null. */
    public void getLinkAtPoint(PointF point, Message reply) {
        Box link = linkAt(point);
        Path path = null;
        if (link != null) {
            path = new Path();
            path.addRect(link.rect, Path.Direction.CW);
        }
        reply.obj = path;
        reply.sendToTarget();
    }

    /** Answers where the first text inside the rectangle is (text node number and offset 0). */
    public void extractRect(Rect rect, Message reply) {
        BookmarkData data = null;
        for (int i = 0; i < texts.size() && data == null; i++)
            if (RectF.intersects(new RectF(rect), texts.get(i).rect))
                data = new BookmarkData(i, 0, texts.get(i).text.trim());
        reply.obj = data;
        reply.sendToTarget();
    }

    /** Answers the SearchState of the text nodes that hold the string. */
    public void search(String text, Message reply) {
        SearchState state = new SearchState();
        for (Box b : texts)
            if (b.text.contains(text))
                state.matches.add(b.rect);
        reply.obj = state;
        reply.sendToTarget();
    }
}
