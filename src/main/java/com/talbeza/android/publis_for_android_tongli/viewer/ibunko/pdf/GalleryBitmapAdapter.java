/*
 * Backs the page switcher's gallery: each item shows one page thumbnail, or two side by side in
 * spread mode, with page labels and a frame marking the current page. getView turns a gallery
 * position into page numbers with pageAt and takes bitmaps from a small in-memory cache. On a
 * cache miss it shows a blank image and enqueues the page on the ThumbnailLoaderThread started in
 * the constructor. The loader renders the page, stores it through addThumbnail and calls
 * notifyLoaderIdle, which posts a refresh to the dialog's handler so the gallery is redrawn once
 * the queue drains. The cache methods and getCount are synchronized because the loader thread
 * writes the cache while the UI thread reads it.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.ibunko.BookInfo.PageDirection;
import com.talbeza.android.ibunko.BookPdf;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GalleryBitmapAdapter extends BaseAdapter {
    final PageSwitcherDialog dialog;
    private final Context context;
    /**
     * Upper bound on cached thumbnails; getView raises it as more gallery children become visible
     * and never lowers it.
     */
    private int maxCachedItems = 20;
    /**
     * Last queue limit passed to the loader; it only grows, following the number of visible
     * gallery children.
     */
    private int loaderQueueSize = 5;
    /**
     * Placeholder for pages not yet rendered, decoded once at the size of the first item that
     * needed it and then reused for every item.
     */
    private Bitmap blankThumbnail = null;
    private final ThumbnailLoaderThread loader;
    /**
     * ThumbnailItem entries looked up by pageIndex with a linear scan.
     */
    private final List thumbnails;
    /**
     * Transparent ALPHA_8 bitmaps one or two thumbnails wide; they only give the frame view its
     * size.
     */
    private Bitmap emptyThumbnail = null;
    private Bitmap emptyDoubleThumbnail = null;
    private final LayoutInflater inflater;

    public GalleryBitmapAdapter(PageSwitcherDialog dialog, Context context) {
        super();
        this.dialog = dialog;
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        thumbnails = new ArrayList();
        loader = new ThumbnailLoaderThread(this);

        loader.setPriority(Thread.MIN_PRIORITY); // 常に負荷をかけすぎないようにする

        // The thread runs until stopLoader ends it, and this adapter does not start it again.
        loader.start();
    }

    /**
     * 指定した位置にあるページのページ番号を返す
     */
    final int pageAt(int position, int pageMode, PageDirection direction) {
        // Position 0 is the left end of the gallery. Right-to-left books count down from getCount,
        // and spread mode maps positions to pairs. For example, a loaded left-to-right spread
        // gives positions 0, 1, 2, 3 → pages 1, 2, 3, 5. A right-to-left spread of 10 pages (count
        // 6) gives positions 0, 1, 3, 4, 5 → pages 10, 8, 4, 2, 1.
        int pageNum = position;

        if (direction == PageDirection.TO_RIGHT) {
            pageNum = getCount() - pageNum;
        }
        // Only a two-page layout changes the number; otherwise the index passes through.
        if (dialog.singlePageMode || !(pageMode == 1)) {
            // そのまま
        } else {
            if (((dialog.pageView.getBook() == null) || ((BookPdf)dialog.pageView.getBook())
                    .isLoaded()) && (direction == PageDirection.TO_LEFT)) {
                if (pageNum > 1) {
                    pageNum = (pageNum - 1) * 2;
                }
            } else if (((dialog.pageView.getBook() == null) || ((BookPdf)dialog.pageView.getBook())
                    .isLoaded()) && (direction == PageDirection.TO_RIGHT)) {
                if (pageNum > 2) {
                    pageNum = pageNum * 2 - 2;
                }
            } else {
                // A book that is present but not yet loaded maps positions to even numbers, before
                // the left-to-right increment below.
                pageNum = pageNum * 2;
            }
        }
        if (direction == PageDirection.TO_LEFT) {
            // Turns the zero-based left-to-right index into a one-based page number; right-to-left
            // numbers are already one-based because they count down from getCount.
            pageNum++;
        }
        return pageNum;
    }

    /**
     * 書籍のページ数を返す
     */
    final int getPageCount() {
        return dialog.pageView.getPageNoManager().getPageCount();
    }

    /**
     * ローダースレッドのキューが空の場合に表示更新を通知する
     */
    public final void notifyLoaderIdle() {
        // Posting message 1 only when nothing is queued batches redraws: the handler's
        // refresh(false) then rebuilds the gallery once rather than after each thumbnail.
        if (loader.isQueueEmpty()) {
            dialog.handler.scheduleMessage(1);
        }
    }

    /**
     * 指定のサムネイルをcacheに追加
     */
    public final synchronized void addThumbnail(ThumbnailItem thumbnail, int pageMode) {
        if (thumbnails.size() >= maxCachedItems) {
            // Evicts the cached page farthest from the selected page, so thumbnails near the view
            // survive; on a tie the earliest entry is removed because the comparison is strict.
            int selected = pageAt(dialog.gallery.getSelectedItemPosition(), pageMode,
                    dialog.bookInfo.getPageDirection());
            ThumbnailItem worstItem = (ThumbnailItem)thumbnails.get(0);
            int maxDist = Math.abs(worstItem.pageIndex - selected);
            for (Iterator it = thumbnails.iterator(); it.hasNext(); ) {
                ThumbnailItem item = (ThumbnailItem)it.next();
                int dist = Math.abs(item.pageIndex - selected);
                if (dist > maxDist) {
                    maxDist = dist;
                    worstItem = item;
                }
            }
            thumbnails.remove(worstItem);
        }
        thumbnails.add(thumbnail);
    }

    /**
     * immediateの場合、またはローダーのキューが空の場合にデータ更新を通知する
     */
    public final void refresh(boolean immediate) {
        if (immediate || loader.isQueueEmpty()) {
            super.notifyDataSetChanged();
        }
    }

    public final void stopLoader() {
        loader.stopLoading();
        try {
            // Waits for the loader to exit, so no render is in progress when the caller goes on to
            // jump pages or clear the cache.
            loader.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public final synchronized void clearThumbnails() {
        thumbnails.clear();
    }

    @Override
    public synchronized int getCount() {
        // Single layout has one item per page. Spread has half the pages, plus one for the lone
        // first page when the book is loaded or absent, rounded up. For example, 11 pages give
        // ceil(5.5 + 1) = 7 items.
        int pageCount = dialog.pageView.getPageNoManager().getPageCount();
        double count;
        if (dialog.singlePageMode || !(dialog.pageMode != 0)) {
            count = pageCount;
        } else {
            count = pageCount / 2.0;
            if ((dialog.pageView.getBook() == null) || ((BookPdf)dialog.pageView.getBook())
                    .isLoaded()) {
                count++;
            }
        }
        return (int)Math.ceil(count);
    }

    /**
     * 指定したサムネイルの画像(ビットマップ)を返す
     */
    @Override
    public synchronized Object getItem(int position) {
        // Matches by page number, not gallery position; getView passes the numbers it got from
        // pageAt.
        Iterator it = thumbnails.iterator();
        while (it.hasNext()) {
            ThumbnailItem item = (ThumbnailItem)it.next();
            if (item.pageIndex == position) {
                return item.bitmap;
            }
        }
        return null;
    }

    /**
     * 位置をそのままIDとして返す
     */
    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.gallery_bitmap_item, null);
        }

        if (dialog.activity.isFinishing()) {
            // アクティビティが終了してるなら何もしない
            return view;
        }

        ImageView image1 = (ImageView)view.findViewById(R.id.gallery_item_bitmap);
        ImageView image2frame = (ImageView)view.findViewById(R.id.gallery_item_bitmap_frame_sub);
        ImageView frameView = (ImageView)view.findViewById(R.id.gallery_item);
        TextView text1 = (TextView)view.findViewById(R.id.gallery_item_text);
        TextView text2 = (TextView)view.findViewById(R.id.gallery_item_text_sub);

        // 単一ページにするか見開きにするかを判定する
        int pageMode = dialog.pageMode;
        // type is 1 when singlePageMode is on or pageMode is not 1. In that case the second
        // image slot is hidden.
        int type = (((dialog.singlePageMode) || (pageMode != 1)) ? 1 : 0);

        int density = ScreenUtils.getDensityDpi(context);

        // Nulling the second-slot references makes every later step treat the item as a single
        // page.
        if ((type != 0) && (image2frame != null) && (text2 != null)) {
            image2frame.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            image2frame = null;
            text2 = null;
        }

        int nowPageIndex = position;

        PageDirection direction = dialog.bookInfo.getPageDirection();
        int pageIndex1 = (pageAt(nowPageIndex, pageMode, direction));
        // In a loaded spread, page numbers up to 2 are shown alone; these are the single pages
        // pageAt yields at the spread's start.
        if ((!dialog.singlePageMode && (pageMode == 1))
                && ((dialog.pageView.getBook() == null) || ((BookPdf)dialog.pageView.getBook())
                        .isLoaded()) && (pageIndex1 <= 2)) {
            image2frame.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);

            image2frame = null;
            text2 = null;
        }
        // ページの大きさを取得
        SizeF pageSize = dialog.getPageSize();
        int pageWidth = pageSize.getCeilWidth();
        int pageHeight = pageSize.getCeilHeight();
        // The longer page side gets thumbnailSize and the other side is scaled by the aspect
        // ratio, as in createThumbnail. For example, thumbnailSize 120 and a 600x800 page give
        // 90x120.
        int height;
        if (pageHeight >= pageWidth) {
            // 縦長
            height = dialog.thumbnailSize;
        } else {
            height = (int)Math.round(dialog.thumbnailSize
                    / ((double)pageWidth / (double)pageHeight));
        }
        int width;
        if (pageWidth >= pageHeight) {
            // 横長
            width = dialog.thumbnailSize;
        } else {
            width = (int)Math
                    .round(dialog.thumbnailSize / ((double)pageHeight / (double)pageWidth));
        }

        // 1枚目のサムネイル用画像を取得
        Bitmap img1 = (Bitmap)getItem(pageIndex1);
        if (img1 != null) {
        } else {
            if (blankThumbnail == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                blankThumbnail = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.common_empty_thumbnail, options), width,
                        height, true);
            }
            img1 = blankThumbnail;
            // Only pages the book reports as present are queued; other pages keep the blank image.
            if ((dialog.pageView.getBook() != null)
                    && ((BookPdf)dialog.pageView.getBook()).hasPage(pageIndex1)) {
                ThumbnailLoaderItem loaderItem = new ThumbnailLoaderItem(this, pageIndex1);
                loader.enqueue(loaderItem, pageMode);
            }
        }
        image1.setAdjustViewBounds(true);
        image1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img1.setDensity(density);
        image1.setImageBitmap(img1);

        // 2枚目のサムネイル用画像を取得
        Bitmap img2;
        boolean hide = false;
        if (image2frame != null) {
            int pageIndex2;
            // The facing page is the next number in left-to-right books and the previous one in
            // right-to-left books, matching the second label set below.
            if (dialog.bookInfo.getPageDirection() == PageDirection.TO_LEFT) {
                pageIndex2 = pageIndex1 + 1;
            } else {
                pageIndex2 = pageIndex1 - 1;
            }
            img2 = (Bitmap)getItem(pageIndex2);
            if (img2 != null) {
            } else {
                if (blankThumbnail == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    blankThumbnail = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.common_empty_thumbnail, options), width,
                            height, true);
                }
                // サムネイル画像キャッシュがなければエンプティ画像にしてキューに入れる
                img2 = blankThumbnail;
                if ((dialog.pageView.getBook() != null)
                        && ((BookPdf)dialog.pageView.getBook()).hasPage(pageIndex2)) {
                    ThumbnailLoaderItem loaderItem = new ThumbnailLoaderItem(this, pageIndex2);
                    loader.enqueue(loaderItem, pageMode);
                }
            }

            image2frame.setAdjustViewBounds(true);
            image2frame.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img2.setDensity(density);
            image2frame.setImageBitmap(img2);
            // If the facing page does not exist, the item collapses to its first page; if only the
            // first page is missing, the first slot is hidden instead. Either way, hide switches
            // the frame to the single-width bitmap.
            if (!((dialog.pageView.getBook() != null)
                    && ((BookPdf)dialog.pageView.getBook()).hasPage(pageIndex2))) {
                image2frame.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                hide = true;
            } else if (!((dialog.pageView.getBook() != null)
                    && ((BookPdf)dialog.pageView.getBook()).hasPage(pageIndex1))) {
                image1.setVisibility(View.GONE);
                text1.setVisibility(View.GONE);
                hide = true;
            }
        }

        // エンプティのビットマップを生成
        if (image2frame == null) {
            // Both frame bitmaps are created once, at the size computed for the item being drawn
            // then.
            if (emptyThumbnail == null) {
                emptyThumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
                emptyThumbnail.setDensity(density);
            }
        } else {
            if (emptyDoubleThumbnail == null) {
                emptyDoubleThumbnail = Bitmap
                        .createBitmap(width * 2, height, Bitmap.Config.ALPHA_8);
                emptyDoubleThumbnail.setDensity(density);
            }
        }
        frameView.setAdjustViewBounds(true);
        frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (image2frame == null) {
            frameView.setImageBitmap(emptyThumbnail);
        } else {
            if (hide) {
                if (emptyThumbnail == null) {
                    emptyThumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
                    emptyDoubleThumbnail.setDensity(density);
                }
                frameView.setImageBitmap(emptyThumbnail);
            } else {
                frameView.setImageBitmap(emptyDoubleThumbnail);
            }
        }

        Resources res = context.getResources();
        int padding = (int)res.getDimension(R.dimen.gallery_padding);
        view.setPadding(padding, 0, 0, 0);

        // ページ番号をセット
        nowPageIndex = pageAt(nowPageIndex, pageMode, direction);
        text1.setText(Integer.toString(nowPageIndex));
        if ((image2frame != null) && (text2 != null)) {
            if (dialog.bookInfo.getPageDirection() == PageDirection.TO_LEFT) {
                text2.setText(Integer.toString(nowPageIndex + 1));
            } else {
                text2.setText(Integer.toString(nowPageIndex - 1));
            }
        }

        int visibility;
        // The frame is visible only on the item whose label equals the page view's current page;
        // in spread mode both labels are checked.
        if ((dialog.singlePageMode) || !(pageMode == 1) || (text2 == null)) {
            visibility = (dialog.pageView.getCurrentPageNum() == Integer.parseInt(text1.getText()
                    .toString())) ? View.VISIBLE : View.GONE;
        } else {
            visibility = (dialog.pageView.getCurrentPageNum() == Integer.parseInt(text1.getText()
                    .toString()))
                    || (dialog.pageView.getCurrentPageNum() == Integer.parseInt(text2.getText()
                            .toString())) ? View.VISIBLE : View.GONE;
        }
        frameView.setVisibility(visibility);

        // サムネイル読み込みキューのサイズを調節する
        int queueSize = dialog.gallery.getChildCount();
        if (image2frame != null) {
            queueSize *= 2;
        }
        if (loaderQueueSize < queueSize) {
            loaderQueueSize = queueSize;
            loader.setQueueSize(loaderQueueSize);
            queueSize = loaderQueueSize * 2;
            if (image2frame != null) {
                queueSize *= 2;
            }
            if (maxCachedItems < queueSize) {
                maxCachedItems = queueSize;
            }
        }

        return view;
    }
}
