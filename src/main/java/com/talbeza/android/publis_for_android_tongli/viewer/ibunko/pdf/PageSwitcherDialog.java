/*
 * Bottom-anchored dialog that lets the reader jump to a page picked from a gallery of thumbnails.
 * onCreate reads the double-spread preference, sets pageMode from the book's analysis state,
 * creates the GalleryBitmapAdapter, which starts its loader thread, and selects the current page.
 * The loader calls createThumbnail while holding this dialog's monitor. Each selection sets
 * selectionPending for 450 ms so that GalleryClickListener ignores clicks in that window. onStop
 * stops the loader, cancels handler messages and empties the thumbnail cache.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko.pdf;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo.PageDirection;
import com.talbeza.android.ibunko.BookPdf;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.publis.PublisPageView;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.preference.PublisPreferenceManager;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.ReaderActivity;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.WindowUtil;

import java.io.IOException;

/**
 * PDFのページをサムネイル一覧から選択して移動するダイアログ
 */
public class PageSwitcherDialog extends Dialog implements AdapterView.OnItemSelectedListener,
        ViewSwitcher.ViewFactory {
    final ReaderActivity activity;
    final PublisPageView pageView;
    final BookInfo bookInfo;
    GalleryBitmapAdapter adapter;
    Gallery gallery;
    private final Context context;
    /**
     * Receives refresh and page-mode messages; see PageSwicherHandler for the codes.
     */
    final PageSwicherHandler handler;
    private final int refreshMessage = 1;
    private final int checkMessage = 2;
    private final int retryMessage = 3;
    /**
     * Pixel length of a thumbnail's longer side, read from a dimension resource.
     */
    final int thumbnailSize;
    /**
     * Gallery position recorded by the handler when a page-mode change is checked.
     */
    int selectedPosition = -1;
    /**
     * True from an item selection until clearPendingRunnable runs.
     */
    boolean selectionPending = false;
    private final Runnable clearPendingRunnable = new ResetPendingRunnable(this);
    private PublisPreferenceManager preferences = null;
    int pageMode = 0;           // 0：単一ページ表示、1：見開き表示
    /**
     * True when the double-spread preference is 0; every item then shows one page whatever
     * pageMode holds.
     */
    boolean singlePageMode = false;

    public PageSwitcherDialog(ReaderActivity activity, PublisPageView pageView, BookInfo bookInfo) {
        super(activity, R.style.ibunko_ReaderDialog_ForPageSwitcher);
        this.activity = activity;
        context = activity;
        this.pageView = pageView;
        preferences = PublisPreferenceManager.getInstance();
        this.bookInfo = bookInfo;
        handler = new PageSwicherHandler(this);

        Resources res = context.getResources();
        thumbnailSize = res.getDimensionPixelSize(R.dimen.thumbnail_size);

        MGDialogManager.registerDialog(this, activity);
    }

    /**
     * ダイアログ・ウィンドウのサイズを調節する
     */
    final void resizeWindow() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int displayWidth = display.getWidth();

        Context context = this.context;
        MGDialogManager.setWindowWidth(getWindow(), displayWidth);
    }

    /**
     * 書籍が解析済みかどうかを返す
     */
    final boolean isBookAnalyzed() {
        // Without a book this reports not analyzed, so the mode expected elsewhere is 1.
        BookPdf book = (BookPdf)pageView.getBook();
        if (book == null) {
            return false;
        }
        return book.isAnalyzed();
    }

    /**
     * 指定したページのサムネイル画像を生成する(書籍がない場合やページサイズが不正な場合はnull)
     */
    final Bitmap createThumbnail(int pageIndex) throws IOException {
        BookPdf book = (BookPdf)pageView.getBook();
        if (book == null) {
            return null;
        }
        SizeF pageSize = getPageSize();
        int pageWidth = pageSize.getCeilWidth();
        int pageHeight = pageSize.getCeilHeight();
        // Uses the same sizing as getView, so rendered bitmaps match the placeholders. A zero
        // size, which getPageSize returns when there is no book, yields null, and the loader skips
        // null results.
        if (pageWidth <= 0 || pageHeight <= 0) {
            return null;
        }
        int height;
        if (pageHeight >= pageWidth) {
            height = thumbnailSize;
        } else {
            height = (int)Math.round(thumbnailSize / ((double)pageWidth / (double)pageHeight));
        }
        int width;
        if (pageWidth >= pageHeight) {
            width = thumbnailSize;
        } else {
            width = (int)Math.round(thumbnailSize / ((double)pageHeight / (double)pageWidth));
        }
        return book.renderPage(pageIndex, width, height);
    }

    /**
     * ページサイズを返す(書籍がない場合は0)
     */
    final SizeF getPageSize() {
        BookPdf book = (BookPdf)pageView.getBook();
        if (book == null) {
            return new SizeF(0.0F, 0.0F);
        }
        return book.getPageSize();
    }

    /**
     * ページモードが変更された場合に呼ばれるメソッド
     * 非同期でUIの更新を行う
     */
    public final void onPageModeChanged(int mode) {
        // Mode 1 maps to layout 0 and any other value to 1. The adapter reads the new value on its
        // next draw, and the handler waits for the book's state to agree.
        pageMode = (mode == 1) ? 0 : 1;

        // 表示の更新を非同期で行う
        handler.scheduleMessage(checkMessage);
    }

    @Override
    public View makeView() {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    @Override
    public void onCreate(Bundle params) {
        super.onCreate(params);

        WindowUtil.setFullScreen(getWindow(), true);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // Width 0 is replaced with the display width by resizeWindow, which show() calls after
        // super.show() has run onCreate.
        lp.width = 0;
        lp.horizontalWeight = 1f;
        lp.verticalWeight = 1f;
        window.setAttributes(lp);

        setCanceledOnTouchOutside(true);

        setContentView(R.layout.gallery_bitmap_dialog);
        gallery = (Gallery)findViewById(R.id.gallery_bitmap_dialog_gallery);

        // A preference value of 0 forces one page per gallery item.
        int readingmode = ((Integer)preferences.getPreferenceValue(R.string.preference_doublespread_key)).intValue();
        if (readingmode == 0) {
            singlePageMode = true;
        } else {
            singlePageMode = false;
        }

        // Must be set before the adapter is created, because its loader thread reads pageMode as
        // soon as it starts.
        pageMode = (isBookAnalyzed()) ? 0 : 1;
        adapter = new GalleryBitmapAdapter(this, context);
        gallery.setAdapter(adapter);

        // 開いたときに現在のページを選択状態にする
        int pageIndex = pageView.getCurrentPageNum() - pageView.getPageNoManager().getFirstPageNo();
        PageDirection direction = bookInfo.getPageDirection();
        double pageNo = (direction == PageDirection.TO_RIGHT) ? adapter.getPageCount() - pageIndex
                : pageIndex + 1;

        if (singlePageMode || !(pageMode != 0)) {
            pageIndex = (int)Math.ceil(pageNo);
        } else {
            if (((pageView.getBook() == null) || ((BookPdf)pageView.getBook()).isLoaded())
                    && (direction == PageDirection.TO_LEFT)) {
                if (pageIndex > 0) {
                    pageNo += 2;
                }
            } else if (((pageView.getBook() == null) || ((BookPdf)pageView.getBook()).isLoaded())
                    && (direction == PageDirection.TO_RIGHT)) {
                if (pageIndex == 0) {
                    pageNo += 1;
                }
            }
            pageIndex = (int)Math.ceil(pageNo / 2);
        }
        gallery.setSelection(pageIndex - 1);

        gallery.setOnItemClickListener(new GalleryClickListener(this));
        gallery.setOnItemSelectedListener(this);

        // サムネイル読み込みの初回指示
        adapter.notifyLoaderIdle();
    }

    @Override
    public void onDetachedFromWindow() {
        ImageViewUtil.releaseImageViews(gallery);
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Each selection restarts the 450 ms window. If posting fails, the flag is cleared so that
        // clicks are not blocked.
        handler.removeCallbacks(clearPendingRunnable);
        selectionPending = true;
        if (!handler.postDelayed(clearPendingRunnable, 450)) {
            Log.e("PUBLIS", "PageSwitcherDialog@onItemSelected post error");
            selectionPending = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loader is stopped and joined first, so it cannot add a thumbnail after the cache is
        // cleared.
        adapter.stopLoader();
        handler.cancelAll();
        Log.i("PUBLIS", "PageView OnStop");
        adapter.clearThumbnails();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void show() {
        super.show();
        resizeWindow();
    }

}
