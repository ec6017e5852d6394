/*
 * A ViewFlipper that shows RSS articles one wrapped line at a time. It registers with
 * RSSItemCache; on each result it copies the cached items, measures each article's title and
 * description against the view width, and splits them into single-line TextViews. It then posts a
 * rebuild to its handler, which swaps those views in and starts flipping. Layout waits until the
 * view has a nonzero width and resumes from onSizeChanged. Focus changes stop flipping or rewind
 * to the current article's first line, a touch opens the displayed article's link, and detaching
 * clears the items and resets the shared cache.
 */
package com.talbeza.android.publis_for_android_tongli.news;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talbeza.android.publis_for_android_tongli.BrowserStarter;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.UriAction;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * ニュースフィードの最新ニュースリストを表示するWidget
 */
public class RSSTextView extends ViewFlipper{

    /**
     * Flat list of per-line TextViews for all articles, in order, that the handler adds as
     * children. It starts with the constructor's placeholder and is cleared when the first article
     * is laid out.
     */
    final ArrayList views;
    private int flipIndex = 0;
    private int lineIndex = 0;
    /**
     * Local copy of the cached items, guarded by this view's monitor and emptied by setItems and
     * on detach.
     */
    final ArrayList items = new ArrayList();
    private final RssTextViewHandler handler = new RssTextViewHandler(this);
    private OnClickListener clickListener = null;
    private int viewWidth = 0;
    /**
     * Set when layoutItems ran before the view had a width, so onSizeChanged runs it again.
     */
    private boolean layoutPending = false;
    private final float textSize;
    private final Paint paint;
    private boolean useUriAction = false;
    private final UriAction uriAction;

    /**
     * Both come from the placeholder TextView built from the XML attributes, so every line view
     * shares that LayoutParams instance and those colors.
     */
    private final FrameLayout.LayoutParams textLayoutParams;
    private final ColorStateList textColors;

    /**
     * Called from RSSItemCache.notifyObservers with the load status code. Example: with no items
     * yet, any result, even a failure code, copies the cache; once items exist, only a non-304
     * result copies again, so a 304 keeps the current views and flip position.
     */
    private final Observer feedObserver = new Observer() {
        public void update(Observable o, Object o2) {
            int result = (Integer) o2;
            // Locks the view so the copy cannot interleave with the touch, focus or layout code
            // that iterates items.
            synchronized (RSSTextView.this) {
                // キャッシュの記事一覧を反映する
                if (items.size() == 0) {
                    // 記事読込み
                    setItems(RSSItemCache.getItems());
                } else {
                    if (304 != result) {
                        // 304(更新無し)以外で更新
                        setItems(RSSItemCache.getItems());
                    } else {
                        // 更新されて無いので、何もしない
                    }
                }
            }
        }
    };

    /**
     * 最新ニュースの記事をそれぞれあらわすENTITYです。
     */
    public static class RssItem {
        /**
         * layoutItems fills the two line counts from countLines, and views holds this article's
         * line TextViews.
         */
        String title = null;
        String description = null;
        String link = null;
        String date = null;
        String author = null;
        String category = null;
        String type = null;
        int titleLineCount = 0;
        int descriptionLineCount = 0;
        ArrayList views;

        /**
         * 最初の']'より後ろの部分を取り出します。
         * @param nodeValue 対象の文字列
         * @return 取り出された文字列
         */
        public static String parseTitle(String nodeValue) {
            // Example: "[News] Hello" splits into "[News" and " Hello", and the leading spaces are
            // skipped to give "Hello". With no ']' the input is returned unchanged. With several,
            // "[a]b]c" gives "b]c", rejoined with ']' and keeping leading spaces.
            String title;
            String[] split1 = nodeValue.split("]");
            if (split1.length == 2) {
                int i = 0;
                while ((i < split1[1].length()) && (split1[1].charAt(i) == ' ')) {
                    ++i;
                }
                title = split1[1].substring(i, split1[1].length());
            } else if (split1.length < 2) {
                title = nodeValue;
            } else {
                StringBuilder aux = new StringBuilder(split1[1]);
                for (int i = 2; i < split1.length; ++i) {
                    aux.append("]").append(split1[i]);
                }
                title = aux.toString();
            }
            return title;
        }

        /**
         * 括弧[]内のテキストを取り出します。
         * @param nodeValue 対象の文字列
         * @return 括弧内のテキスト、無い場合は空文字列
         */
        public static String parseBracketTag(String nodeValue) {
            // Splits on either bracket into at most three parts. Example: "x [Tag ] y" gives "x ",
            // "Tag " and " y" and returns "Tag"; text with fewer than two bracket characters
            // returns an empty string.
            String result = "";
            String[] splitted = nodeValue.split("[\\[\\]]", 3);
            if (splitted.length == 3) {
                result = splitted[1].trim();
            }
            return result;
        }

        public final String getTitle() {
            return title;
        }

        public final void setTitle(final String title) {
            this.title = title;
        }

        public final String getDescription() {
            return description;
        }

        public final void setDescription(final String description) {
            this.description = description;
        }

        public final String getLink() {
            return link;
        }

        public final void setLink(final String link) {
            this.link = link;
        }

        public final String getDate() {
            return date;
        }

        public final void setDate(final String date) {
            this.date = date;
        }

        public final String getAuthor() {
            return author;
        }

        public final void setAuthor(final String author) {
            this.author = author;
        }

        public final String getCategory() {
            return category;
        }

        public final void setCategory(final String category) {
            this.category = category;
        }

        public final String getType() {
            return type;
        }

        public final void setType(final String type) {
            this.type = type;
        }

        public final ArrayList getViews() {
            return views;
        }

        public final void setViews(final ArrayList views) {
            // Stores a copy, so later changes to the caller's list do not affect the item.
            this.views = new ArrayList(views);
        }
    }

    /**
     * Runs on the Looper of the thread that constructs the view; message 0 rebuilds the children
     * from the view's views list.
     */
    static class RssTextViewHandler extends Handler {
        final RSSTextView view;
        private final int baseCount = 0;
        private int pendingCount = baseCount;

        private RssTextViewHandler(final RSSTextView view) {
            this.view = view;
        }

        /**
         * Drops any rebuild still queued before posting a new one with no delay, so several calls
         * in a row produce one rebuild with the latest views.
         */
        public final void scheduleUpdate() {
            pendingCount = baseCount;
            // 表示の洗い替え
            final Message msg = new Message();
            msg.what = 0;
            if (hasMessages(msg.what)) {
                removeMessages(msg.what);
            }
            sendMessageDelayed(msg, (long) 0);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // With no articles the current children stay as they are, so the placeholder text
                // remains.
                case 0:
                    // 表示するアイテムが1つ以上ある時のみ、表示を行うようにする
                    if (view.countArticles() > 0) {
                        // Flipping is stopped before the children are swapped and restarted only
                        // after the animations are reloaded.
                        if (view.isFlipping()) {
                            view.stopFlipping();
                        }
                        view.removeAllViews();
                        for (final TextView v : (ArrayList<TextView>) view.views) {
                            view.addView(v);
                        }
                        view.invalidate();
                        view.configureAnimations();
                        view.startFlipIfMultiple();
                        // Set again on every rebuild, replacing the previous focus listener.
                        view.setOnFocusChangeListener(new OnFocusChangeListener() {

                            public void onFocusChange(View v, boolean hasFocus) {
                                // Regaining focus rewinds to the start of the current article
                                // before flipping resumes; losing focus stops flipping.
                                if (hasFocus && !view.isFlipping()) {
                                    view.showCurrentItem();
                                    view.startFlipIfMultiple();
                                } else if (!hasFocus && view.isFlipping()) {
                                    view.stopFlipping();
                                }
                            }
                        });
                    } else {
                        // 表示を行わない。
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * ニュースフィードの最新ニュースリストを表示するWidget です。
     * @param context コンテキスト
     * @param attrs レイアウトの属性
     */
    public RSSTextView(final Context context, final AttributeSet attrs) {
        // The placeholder TextView takes the same attributes as this view, stays the only child
        // until the first rebuild, and receives the loading and no-news messages; its id -1 equals
        // View.NO_ID.
        super(context, attrs);

        TextView view = new TextView(context, attrs);
        view.setId(-1);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(view);
        textLayoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
        textColors = view.getTextColors();
        // Registered here and removed in onDetachedFromWindow.
        RSSItemCache.addObserver(feedObserver);
        views = new ArrayList();
        views.add(view);
        // setTextSize(float) takes scaled pixels; paint is then given the resulting pixel size so
        // its measurements match the rendered text.
        textSize = 16;
        view.setTextSize(textSize);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(view.getTextSize());
        // getWidth is still 0 here because the view has not been laid out, so layout waits for
        // onSizeChanged.
        viewWidth = getWidth();
        configureAnimations();
        uriAction = new UriAction(context);
    }


    /**
     * Copies the cache's list, so later changes to RSSItemCache's shared list do not alter what
     * this view iterates.
     */
    private synchronized void setItems(final ArrayList items) {
        this.items.clear();
        this.items.addAll(items);
        updateViews();
    }


    /**
     * ニュースフィードの取得中かを確認します。
     * @return true=取得中
     */
    public static boolean isFeedLoading() {
        return RSSItemCache.isLoading();
    }

    /**
     * 文字列を折り返します。
     * @param textContent 折り返す文字列
     * @param desiredSize 折り返す行数
     * @return 行ごとの文字列
     */
    private String[] wrapText(final String textContent, final int desiredSize) {
        // Builds desiredSize lines. Each line grows one character at a time while the line plus
        // the next character fits the padded width, and a newline ends the line without being
        // kept; j carries over, so each line resumes where the last stopped. Example: at 100 px
        // with 30 px characters, widths 60 and 90 fit, and 120 stops at three characters. This
        // width comes from getWidth, while countLines uses the field.
        final String[] wrapped = new String[desiredSize] ;
        int j = 0;
        final float viewWidth = 0
                               + getWidth()
                               - getPaddingLeft()
                               - getPaddingRight()
                               ;


        for (int i = 0; i < desiredSize; i++) {
            float textWidth = 0;
            final StringBuilder line = new StringBuilder();
            while (textWidth <= viewWidth) {
                if (textContent.charAt(j) == '\n') {
                    // 改行コードが含まれている場合
                    j++;
                    break;
                }
                line.append(textContent.charAt(j));
                j++;
                if (textContent.length() <= j) {
                    break;
                }
                // 次の文字を加えた場合の幅
                textWidth = paint.measureText(line.toString()) + paint.measureText("" + textContent.charAt(j));
            }
            wrapped[i] = line.toString();

        }
        return wrapped;
    }

    /**
     * 何もしません。
     */
    public static void placeholder() {}

    /**
     * テキストViewを作成し、引数の文字列を設定します。
     * @param lineStr 表示するテキスト
     * @return 指定の文字列が設定されたテキストView
     */
    private TextView createTextView(final String lineStr) {
        // The line is vertically centered and uses the same scaled text size that paint measures
        // with.
        final TextView tv = new TextView(getContext());
        tv.setLayoutParams(textLayoutParams);
        tv.setText(lineStr);
        tv.setTextColor(textColors);
        tv.setTextSize(textSize);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        return tv;
    }

    /**
     * テキストの行数を取得する。
     * @param str 対象の文字列
     * @return 表示幅で折り返した行数
     */
    private int countLines(final String str) {
        // Each '\n'-separated segment is counted separately. Example: viewWidth 300 with padding
        // 10+10 leaves 280; text 560 gives 560/280 = 2 lines with no remainder. Text 570 gives 2 + 1 = 3.
        // A string with no newline and zero width counts 0.
        int lineCount = 0;
        // Uses the field viewWidth set by layoutItems or onSizeChanged. With newlines each segment
        // is rounded up on its own: "ab\ncd" with each half 100 px at 280 px available gives 1 + 1
        // = 2, and an empty segment between two newlines adds nothing.
        if (str.indexOf("\n") != -1) {
            final String[] split = str.split("\n");
            for (int i = 0; i < split.length; i++) {
                final float textWidth = paint.measureText(split[i]);
                final int width = (int)((0
                                         + textWidth) / (viewWidth
                                         - getPaddingLeft()
                                         - getPaddingRight()));
                if (textWidth % (viewWidth
                     - getPaddingLeft()
                     - getPaddingRight()) != 0) {
                    lineCount++;
                }
                lineCount += width;
            }
        } else {
            final float textWidth = paint.measureText(str);
            if (textWidth == 0) {
                lineCount = 0;
            } else {
                final int width = (int) ((0
                                          + textWidth) / (viewWidth
                                          - getPaddingLeft()
                                          - getPaddingRight()));
                if (textWidth % (viewWidth
                     - getPaddingLeft()
                     - getPaddingRight()) != 0) {
                    lineCount++;
                }
                lineCount += width;
            }
        }
        return lineCount;
    }


    /**
     * View用のアニメーションを登録する。
     */
    final void configureAnimations() {
        // Loads fresh animation objects on each call; the handler calls this on every rebuild,
        // after the children are replaced.
        setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out));
        // A repeat count of 0 plays each animation once per flip.
        getInAnimation().setRepeatMode(Animation.RESTART);
        getInAnimation().setRepeatCount(0);
        getOutAnimation().setRepeatMode(Animation.RESTART);
        getOutAnimation().setRepeatCount(0);
    }

    /**
     * With no items only the placeholder text changes and the existing line views stay. Otherwise
     * splitItems runs on RSSItemCache's own list, not on this copy.
     */
    private synchronized void updateViews() {
        if (this.items.isEmpty()) {
            TextView textView = findTextView();
            if (textView != null) {
                textView.setText(getContext().getResources().getString(R.string.no_news));
            }
        } else {
            // RSSItemCacheのデータを記事とそれ以外に振り分け
            RSSItemCache.splitItems();
            // 文字列の幅を調整
            layoutItems();
        }
    }

    /**
     * 文字幅の調整を行うメソッド
     * 記事ごとに表示幅での行数を計測し、1行ずつのTextViewに分割する。
     * 幅が未確定の場合は、サイズ確定後に行う。
     */
    private synchronized void layoutItems() {
        // Example: if setItems runs before the first layout, getWidth is 0, layoutPending is set,
        // and onSizeChanged later calls back here with the real width.
        if (viewWidth == 0) {
            viewWidth = getWidth();
            if (viewWidth == 0) {
                layoutPending = true;
                return;
            }
        }
        layoutPending = false;
        // views is cleared only when the first article is reached. A list with no articles keeps
        // the previous line views and still posts a rebuild, which the handler skips because
        // countArticles is 0.
        boolean firstItem = true;
        for (RssItem item : (ArrayList<RssItem>) items) {
            if (item.getType().equals("article")) {
                if (firstItem) {
                    if (views.size() != 0) {
                        views.clear();
                    }
                    firstItem = false;
                }

                // The line counts decide how many lines wrapText produces; title lines go before
                // description lines, so flipping shows each article's title and then its
                // description.
                item.titleLineCount = countLines(item.title);
                item.descriptionLineCount = countLines(item.description);
                final ArrayList list = new ArrayList();
                final String[] titleLines = wrapText(item.title, item.titleLineCount);
                final String[] descriptionLines = wrapText(item.description, item.descriptionLineCount);
                for (String lineStr : titleLines) {
                    final TextView tv = createTextView(lineStr);
                    list.add(tv);
                }
                for (String descriptonStr : descriptionLines) {
                    final TextView tv = createTextView(descriptonStr);
                    list.add(tv);
                }

                item.setViews(list);
                // views collects every article's lines in item order, which becomes the child
                // order that showCurrentItem and onTouchEvent search.
                for (Object textView : item.getViews()) {
                    views.add(textView);
                }
            }
        }
        // 記事一覧の表示更新
        handler.scheduleUpdate();
    }

    /**
     * 最初の子TextViewを取得する。
     * @return TextView
     */
    private TextView findTextView() {
        // Returns the placeholder before any rebuild, the first line of the first article after
        // one, or null when there are no children, as after detach.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof TextView) {
                return (TextView) child;
            }
        }
        return null;
    }

    /**
     * 表示中の記事の先頭行に表示を戻す。
     */
    final synchronized void showCurrentItem() {
        if (!items.isEmpty()) {
            int newsViewIndex = getDisplayedChild();
            boolean checked = false;
            final TextView text = (TextView) getChildAt(newsViewIndex);
            for (RssItem item : (ArrayList<RssItem>) items) {
                if (item.getType().equals("article")) {
                    if (item.views != null && item.views.size() != 0) {
                        for (int i = 0; i < item.getViews().size(); i++) {
                            if (((TextView)item.getViews().get(i)).equals(text)) {
                                if (i != 0) {
                                    newsViewIndex -= i;
                                    setDisplayedChild(newsViewIndex);
                                    invalidate();
                                }
                                checked = true;
                                break;
                            }
                        }
                        if (checked) {
                            break;
                        }
                    }
                }
            }
        }
    }



    /*
     * リストが複数なら、ページの切り替えアニメーションを開始します。
     */
    final void startFlipIfMultiple() {
        // A single line stays still; with two or more, ViewFlipper cycles through them.
        if (views.size() > 1) {
            startFlipping();
        }
    }

    /**
     * 表示する記事の数を数える。
     * @return 記事の数
     */
    final synchronized int countArticles() {
        int articleCount = 0;
        for (RssItem item : (ArrayList<RssItem>) items) {
            if (item.getType().equals("article")) {
                ++articleCount;
            }
        }
        return articleCount;
    }


    /**
     * ロード処理を開始する。
     * @param deviceId 端末ID
     */
    public final void showLoading(final String deviceId) {
        // ロード中モード
        final TextView view = findTextView();
        // Writes the loading text into the first TextView child, then starts a cache load unless
        // one is already running.
        if (view != null) {
            view.setText(getContext().getResources().getString(R.string.loading));
        }
        if (!RSSItemCache.isLoading()) {
            RSSItemCache.load(deviceId);
        }
    }



    @Override
    public boolean dispatchTrackballEvent(final MotionEvent event) {
        // Returns true only for a trackball move with a nonzero raw X; the event is never passed
        // to the children or to the default handling.
        return event.getAction() == MotionEvent.ACTION_MOVE
               && Float.compare(0, event.getRawX()) != 0;
    }

    @Override
    public void onDetachedFromWindow() {
        // reset drops every observer, network observer and running task of the shared cache, not
        // just this view's. The RssItem objects cleared below are the same instances the cache
        // list held.
        super.onDetachedFromWindow();
        stopFlipping();
        RSSItemCache.removeObserver(feedObserver);
        RSSItemCache.reset();
        for (RssItem item : (ArrayList<RssItem>) items) {
            item.title = null;
            item.description = null;
            item.link = null;
            item.date = null;
            item.author = null;
            item.category = null;
            item.type = null;
            if (item.views != null) {
                item.views.clear();
                item.views = null;
            }
        }
        items.clear();
        views.clear();
        clickListener = null;
        ViewUtil.clearListeners(this);
        ImageViewUtil.releaseImages(this);
        removeAllViews();
    }


    @Override
    protected synchronized void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // The new width is stored first so countLines uses it, and a deferred layout then reruns;
        // a size change with no pending layout does not re-wrap existing lines.
        viewWidth = w;
        if (layoutPending) {
            layoutItems();
        }
    }


    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Acts on ACTION_DOWN only and returns true on every path, so the view consumes all
        // touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (clickListener != null) {
                clickListener.onClick(this);
            } else {
                // RSSフィードの詳細がクリックされた時の挙動
                String link = null;
                synchronized (this) {
                    if (items.size() == 0) {
                        // 何もしない。
                        return true;
                    }
                    // 現在表示しているアイテムを判別
                    final TextView text = (TextView) getChildAt(getDisplayedChild());
                    boolean checked = false;
                    for (RssItem item : (ArrayList<RssItem>) items) {
                        if (item.getType().equals("article")) {
                            if (item.getViews() != null && item.getViews().size() != 0) {
                                for (Object textView : item.getViews()) {
                                    if (((TextView) textView).equals(text)) {
                                        link = item.getLink();
                                        checked = true;
                                        break;
                                    }
                                }
                                if (checked) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // The link opens after the lock is released. When useUriAction is set and
                // UriAction handles the link, the browser is skipped; otherwise the browser starts
                // with useExtInterface set in the bundle.
                if (link != null) {
                    if (useUriAction && uriAction.handleUri(link)) {
                        return true;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("useExtInterface", true);
                    BrowserStarter.startBrowser(getContext(), link, bundle);
                }

            }
        }
        return true;
    }


    @Override
    public synchronized void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Mirrors the focus listener for window focus: regaining it rewinds to the current
        // article's first line and resumes flipping when items exist.
        if (hasWindowFocus) {
            if (!isFlipping() && !items.isEmpty()) {
                showCurrentItem();
                startFlipIfMultiple();
            }
        } else {
            if (isFlipping()) {
                stopFlipping();
            }
        }
    }


    @Override
    public void setOnClickListener(final OnClickListener l) {
        // The listener is kept here instead of being passed to View, so only onTouchEvent calls
        // it, on ACTION_DOWN, in place of opening the link.
        clickListener = l;
    }
}
