/*
 * Drives an off-screen WebView through one document and keeps a measured copy of it for the render
 * thread. The constructor posts the settings, the size and the load to the WebView's thread. When
 * the page finishes, the measuring script's JSON fills the text, link and id boxes, the title and
 * the summary, and a Picture is recorded at full content size. rendered then runs on the owner
 * looper and hands the controller to the queued listeners. The query methods read only the stored
 * boxes and answer through the Message each one is given.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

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
 * After the page loads, one script sets the writing mode that the pagination asks for and reads
 * the document's size, background, writing mode, title and the boxes of its text nodes, links and
 * ids; the queries are answered from those boxes, and the drawing from a picture of the laid-out
 * document. The WebView is used on the main thread; the listeners are called on the thread that
 * made this controller (the render thread).
 */
final class WebViewController {
    /**
     * Called once per registration, on the thread that made the controller, after measuring has
     * either finished or failed; hasError tells which of the two happened.
     */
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

    /**
     * The script returns one JSON string. In it, w and h are the document's scroll size, and t, a
     * and i each hold entries of the form [text or href or id, left, top, right, bottom] for every
     * text node, link and element with an id, all in CSS pixels.
     */
    private static final String MEASURE_SCRIPT = "(function(){var d=document.documentElement,b=document.body||d,"
            + "s=getComputedStyle(b),o={w:Math.max(d.scrollWidth,b.scrollWidth),h:Math.max(d.scrollHeight,b.scrollHeight),"
            + "bg:s.backgroundColor,v:/vertical/.test(getComputedStyle(d).writingMode||''),ti:document.title,t:[],a:[],i:[]};"
            // boxes in the coordinates of the whole document; vertical-rl text opens at its right end
            + "var x=scrollX+(o.v?o.w-innerWidth:0),y=scrollY;"
            + "function r(c){return [c.left+x,c.top+y,c.right+x,c.bottom+y];}"
            + "var w=document.createTreeWalker(b,NodeFilter.SHOW_TEXT,null,false),n;"
            + "while((n=w.nextNode())){var g=document.createRange();g.selectNodeContents(n);"
            + "o.t.push([n.data].concat(r(g.getBoundingClientRect())));}"
            + "var l=document.querySelectorAll('a[href]');for(var i=0;i<l.length;i++)"
            + "o.a.push([l[i].getAttribute('href')].concat(r(l[i].getBoundingClientRect())));"
            + "l=document.querySelectorAll('[id]');for(i=0;i<l.length;i++)"
            + "o.i.push([l[i].id].concat(r(l[i].getBoundingClientRect())));"
            + "return JSON.stringify(o);})()";

    final RenderingParameter parameter;
    private final WebView webView;
    private final PaginationType paginationType;
    final int generation;
    private final List<RenderingListener> listeners = new ArrayList<RenderingListener>();
    /**
     * Holds the URLs of subresources that failed to load; a failure of the main document sets
     * error instead.
     */
    private final Set<String> missing = new HashSet<String>();
    /**
     * Text nodes in document order; a node's place in this list is the nodeIndex that renderSize
     * uses and extractRect reports.
     */
    private final List<Box> texts = new ArrayList<Box>();
    private final List<Box> links = new ArrayList<Box>();
    private final List<Box> ids = new ArrayList<Box>();
    /**
     * Bound to the looper of the constructing thread, so rendered and the listeners run there
     * rather than on the WebView's thread.
     */
    private final Handler owner = new Handler(Looper.myLooper());
    private String title = "";
    private Picture picture;
    private RenderingSummary summary;
    private boolean idle = false;
    /**
     * Volatile because the WebView's callbacks set it on their thread while the render thread
     * reads it.
     */
    private volatile boolean error = false;

    public WebViewController(WebView webView, RenderingParameter parameter, PaginationType paginationType, int generation) {
        this.webView = webView;
        this.parameter = parameter;
        this.paginationType = paginationType;
        this.generation = generation;
        // Every WebView call runs on the view's thread through post, and the settings are applied
        // before the load so that the first layout already uses the zoom and the font.
        webView.post(view -> {
            WebSettings settings = view.getSettings();
            // setTextZoom takes a percentage: a fontSize of 100 leaves text unscaled, and 150
            // enlarges it by half.
            settings.setTextZoom(parameter.fontSize);
            if (parameter.fontFace != BookEPUB$FontFace.AUTHOR)
                settings.setStandardFontFamily(parameter.fontFace == BookEPUB$FontFace.SERIF ? "serif" : "sans-serif");
            layout(view, parameter.width, parameter.height);
            view.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(android.webkit.WebView view, String url) {
                    measure(view);
                }

                @Override
                public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError e) {
                    if (request.isForMainFrame())
                        error = true;
                    else
                        missing.add(request.getUrl().toString());
                }
            });
            view.loadUrl(parameter.path);
        });
    }

    private static void layout(android.webkit.WebView view, int width, int height) {
        // EXACTLY specs force this size whatever a parent would give, both at the page size here
        // and at the full content size in measure.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * The writing mode the book's direction asks for, as the paginator knows it: pages that go
     * right to left are vertical text, pages that go down are horizontal text. A chapter shown
     * whole keeps its own.
     */
    private String writingMode() {
        switch (paginationType) {
            case RIGHT_TO_LEFT:
                return "document.documentElement.style.writingMode='vertical-rl';";
            case TOP_TO_BOTTOM:
                return "document.documentElement.style.writingMode='horizontal-tb';";
            default:
                return "";
        }
    }

    /** Reads the laid-out document and takes its picture, then tells the listeners. */
    private void measure(android.webkit.WebView view) {
        // The writing mode is set in the same evaluation, just before the script reads the layout,
        // so the sizes and boxes it reads already reflect that mode.
        view.evaluateJavascript(writingMode() + MEASURE_SCRIPT, value -> {
            try {
                // evaluateJavascript hands back the result as a JSON literal, so the stringified
                // object arrives quoted; wrapping it in an array and taking element 0 unquotes it
                // before it is parsed as an object.
                JSONObject o = new JSONObject(new JSONArray("[" + value + "]").getString(0));
                // The script's values are in CSS pixels; multiplying by density gives device
                // pixels, the unit of every stored box and rect.
                float scale = view.getResources().getDisplayMetrics().density;
                texts.clear();
                links.clear();
                ids.clear();
                read(o.getJSONArray("t"), texts, scale);
                read(o.getJSONArray("a"), links, scale);
                read(o.getJSONArray("i"), ids, scale);
                title = o.optString("ti");
                boolean horizontal = !o.optBoolean("v");
                // The content is never smaller than the page. A document 600 CSS px wide at
                // density 2 becomes 1200 px, while one 400 CSS px wide (800 px) takes a 1080 px
                // page width.
                Rect content = new Rect(0, 0, Math.max(parameter.width, Math.round(o.getInt("w") * scale)),
                        Math.max(parameter.height, Math.round(o.getInt("h") * scale)));
                summary = new RenderingSummary(horizontal, paginationType, cssColor(o.optString("bg")), content, null);
                // The view is laid out again at full content size so that draw records the whole
                // document and not just its first page.
                layout(view, content.width(), content.height());
                Picture shot = new Picture();
                view.draw(shot.beginRecording(content.width(), content.height()));
                shot.endRecording();
                picture = shot;
            } catch (JSONException e) {
                error = true;
            }
            // Posted on both outcomes, so waiting listeners hear back even when parsing failed.
            owner.post(this::rendered);
        });
    }

    private void rendered() {
        idle = true;
        // The listeners are copied and the list cleared before any is called, so a listener that
        // adds another or detaches during onRendered does not change the list being walked.
        List<RenderingListener> waiting = new ArrayList<RenderingListener>(listeners);
        listeners.clear();
        for (RenderingListener l : waiting)
            if (l != null)
                l.onRendered(this);
    }

    private static void read(JSONArray boxes, List<Box> into, float scale) throws JSONException {
        for (int i = 0; i < boxes.length(); i++) {
            JSONArray b = boxes.getJSONArray(i);
            // Each entry is [string, left, top, right, bottom], and the four numbers are scaled
            // into a RectF.
            into.add(new Box(b.getString(0), new RectF((float) b.getDouble(1) * scale, (float) b.getDouble(2) * scale,
                    (float) b.getDouble(3) * scale, (float) b.getDouble(4) * scale)));
        }
    }

    /** "rgb(r, g, b)" or "rgba(r, g, b, a)"; a transparent or unknown colour is white. */
    private static int cssColor(String css) {
        // Every character except digits, dots and commas is removed. "rgba(10, 20, 30, 0.5)"
        // becomes 10,20,30,0.5 and gives rgb 10,20,30 with the alpha dropped, while "rgba(0, 0, 0,
        // 0)" has alpha 0 and gives white.
        String[] v = css.replaceAll("[^0-9.,]", "").split(",");
        // A keyword such as "transparent" leaves an empty string, which splits into a single field
        // and so also gives white.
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
        // Before layout, the listener waits for rendered; after it, the listener is called at once
        // on the calling thread.
        if (!idle)
            listeners.add(listener);
        else if (listener != null)
            listener.onRendered(this);
    }

    public WebView detachWebView() {
        // The replacement client does nothing when a page finishes, so a late finish no longer
        // measures into this controller. Setting idle to false makes later listeners wait.
        webView.post(view -> {
            view.stopLoading();
            view.setWebViewClient(new WebViewClient());
        });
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
        // Every node whose box meets the area contributes its text, joined in document order with
        // no separators.
        for (Box b : texts)
            if (RectF.intersects(area, b.rect))
                text.append(b.text);
        return text.toString();
    }

    /** The chapter's title, which the page header and a bookmark's caption show. */
    public String getText() {
        return title;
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

    /**
     * The canvas is scaled first, so the picture and the search marks, both in the document's
     * device pixels, grow or shrink together; restoreToCount then undoes this for the caller.
     */
    public void draw(Canvas canvas, float scale, SearchState searchState) {
        int saved = canvas.save();
        canvas.scale(scale, scale);
        if (picture != null)
            canvas.drawPicture(picture);
        if (searchState != null) {
            Paint mark = new Paint();
            // A translucent yellow with alpha 0x60 out of 0xff, so the text under a match stays
            // readable.
            mark.setColor(0x60ffff00);
            for (RectF r : searchState.matches)
                canvas.drawRect(r, mark);
        }
        canvas.restoreToCount(saved);
    }

    /**
     * Answers the Point where text node nodeIndex starts (a bookmark's position; the offset inside
     * the node is not told apart), or null.
     */
    public void renderSize(int nodeIndex, int offset, Message reply) {
        Point start = null;
        if (nodeIndex < texts.size()) {
            RectF r = texts.get(nodeIndex).rect;
            // Horizontal text starts at the box's left edge, and vertical-rl text at its right
            // edge, taken one pixel inside. A box from 100,40 to 300,60 gives (100, 40) for
            // horizontal text and (299, 40) for vertical text; an index past the last node answers
            // null.
            start = new Point(Math.round(summary.horizontalText ? r.left : r.right - 1), Math.round(r.top));
        }
        reply.obj = start;
        reply.sendToTarget();
    }

    /** Answers the href of the link at the point, or null. */
    public void findAtPoint(PointF point, Message reply) {
        // Links are checked in document order, so when boxes overlap, the first link whose box
        // holds the point wins.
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
        // The search stops at the first intersecting node in document order, and the saved text
        // has its surrounding whitespace trimmed.
        for (int i = 0; i < texts.size() && data == null; i++)
            if (RectF.intersects(new RectF(rect), texts.get(i).rect))
                data = new BookmarkData(i, 0, texts.get(i).text.trim());
        reply.obj = data;
        reply.sendToTarget();
    }

    /** Answers the Rect of the element whose id is the fragment, or null. */
    public void search(String fragment, Message reply) {
        Rect rect = null;
        for (Box b : ids)
            if (rect == null && b.text.equals(fragment)) {
                rect = new Rect();
                b.rect.round(rect);
            }
        reply.obj = rect;
        reply.sendToTarget();
    }
}
