/*
 * Supplies the page-switcher gallery with page thumbnails. Each gallery position maps to one or
 * two page indices, and each entry shows a cached bitmap when one exists; otherwise it shows a
 * shared placeholder and queues a request on the background ThumbnailLoaderThread. The loader
 * decrypts and decodes a requested page through readThumbnailBytes, stores it with addThumbnail
 * and asks for a redraw through refreshIfIdle. refreshIfIdle posts a message to the dialog's
 * handler, so notifyDataSetChanged runs on that handler's thread. The thumbnail list is shared by
 * the loader and the UI, and every access to it sits in a synchronized method.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.common.ContentsInfo;
import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryBitmapAdapter extends BaseAdapter {
    /**
     * Package-private so the loader thread can reach the gallery selection and the viewer through
     * it.
     */
    final PageSwitcherDialog dialog;
    private Bitmap doubleShadowBitmap;
    private final Context context;
    private final LayoutInflater inflater;
    private final List<ThumbnailItem> thumbnails;
    private final ThumbnailLoaderThread loaderThread;
    /**
     * Cache capacity in thumbnails. getView only ever raises it, to two or four times the number
     * of visible gallery children.
     */
    private int maxThumbnails = 20;
    private final int defaultQueueSize = 5;
    /**
     * Mirrors the loader's queue limit, which also starts at 5; getView raises both together.
     */
    private int queueSize = this.defaultQueueSize;
    /**
     * Built lazily on the first cache miss. Its density is then applied to every bitmap shown,
     * including the shadows.
     */
    private Bitmap placeholderBitmap = null;
    private Bitmap singleShadowBitmap = null;

    public GalleryBitmapAdapter(PageSwitcherDialog pageSwitcherDialog, Context context) {
        this.dialog = pageSwitcherDialog;
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        this.thumbnails = new ArrayList<>();
        this.loaderThread = new ThumbnailLoaderThread(this);
        // Lowest Java thread priority, so decoding competes as little as possible with the UI
        // thread.
        this.loaderThread.setPriority(1);
        this.loaderThread.start();
    }

    /**
     * Turns a gallery position into the page number shown under the first image. With one page per
     * position (landscape scroll or mode 0), forward order adds 1 when coverType is 0, so position
     * 3 shows 4. Reverse order (non-zero scrollMode) counts down from pageNum, so with 10 pages
     * position 3 shows 7, or 6 when coverType is non-zero. With two pages per position the
     * position is doubled first: forward position 2 shows 5 or 4, and reverse with 10 pages shows
     * 6 or 5. With no current contents the label is 0.
     */
    int labelFor(int position, int mode) {
        int position2 = position;
        ContentsInfo contentsInfo = this.dialog.viewer.purchaseManager3.getCurrentContents();
        if (contentsInfo == null) {
            position2 = 0;
        } else if (this.dialog.useLandscapeScroll || mode == 0) {
            if (contentsInfo.scrollMode == 0) {
                if (contentsInfo.coverType == 0) {
                    position2++;
                }
            } else if (contentsInfo.coverType == 0) {
                position2 = contentsInfo.pageNum - position2;
            } else {
                position2 = (contentsInfo.pageNum - position2) - 1;
            }
        } else if (contentsInfo.scrollMode == 0) {
            if (contentsInfo.coverType == 0) {
                position2 = 1 + (position2 * 2);
            } else {
                position2 *= 2;
            }
        } else if (contentsInfo.coverType == 0) {
            position2 = contentsInfo.pageNum - (position2 * 2);
        } else {
            position2 = (contentsInfo.pageNum - 1) - (position2 * 2);
        }
        return position2;
    }

    /**
     * Maps a gallery position to its first page index: unchanged with one page per position,
     * doubled otherwise, so position 3 in mode 1 without landscape scroll starts at page 6.
     */
    int pageIndexFor(int position, int mode) {
        return this.dialog.useLandscapeScroll || mode == 0 ? position : position * 2;
    }

    /**
     * Inverse of pageIndexFor. The integer halving sends both pages of a pair to one position, so
     * pages 6 and 7 both map to position 3.
     */
    int positionForPage(int page, int mode) {
        return this.dialog.useLandscapeScroll || mode == 0 ? page : page / 2;
    }

    /**
     * Runs on the loader thread. It looks up the page's file of type 3 and returns its bytes
     * decrypted with the content key and the viewer's app id. It returns null without reading when
     * addToRecentFiles or checkFileSum reports false, and the loader then skips the page. It
     * throws IOException when there is no path or no file bytes.
     */
    byte[] readThumbnailBytes(int position) throws IOException {
        ContentsInfo contentsInfo = this.dialog.viewer.purchaseManager3.getCurrentContents();
        byte[] appId = this.dialog.viewer.getAppId().getBytes();
        byte[] appTag = this.dialog.viewer.purchaseManager3.getContentKey(contentsInfo.contentsId);
        String filePath = this.dialog.viewer.purchaseManager3.getPageFileByType(position, 3);
        if (filePath == null) {
            throw new IOException(new String("cannot read encfile"));
        }
        byte[] encData = null;
        if (this.dialog.viewer.addToRecentFiles(filePath) && this.dialog.viewer.checkFileSum(filePath)) {
            byte[] encData2 = this.dialog.viewer.fileManager.readFileBytes(filePath);
            if (encData2 == null) {
                throw new IOException(String.format("cannot load encfile", encData2));
            }
            encData = this.dialog.viewer.nativeManager.decryptContentData(encData2, appTag, appId);
        }
        return encData;
    }

    /**
     * Called by the loader after each stored thumbnail and by the streaming observer. It redraws
     * only once no requests are waiting, and handler.send drops an earlier unhandled update, so a
     * burst collapses into one redraw.
     */
    public final void refreshIfIdle() {
        if (this.loaderThread.isQueueEmpty()) {
            this.dialog.handler.send(1);
        }
    }

    /**
     * Runs on the loader thread; mode is the display mode read at the start of that loader
     * iteration.
     */
    public final synchronized void addThumbnail(ThumbnailItem item, int mode) {
        if (this.thumbnails.size() >= this.maxThumbnails) {
            // Cache full: drop the thumbnail farthest from the current selection
            int page = pageIndexFor(this.dialog.gallery.getSelectedItemPosition(), mode);
            // The strict comparison keeps the earliest entry among equal distances: with the
            // selection at page 10 and cached pages 2, 9 and 18, page 2 is removed. Only one entry
            // leaves per add, so after maxThumbnails is raised the cache fills up before eviction
            // resumes.
            ThumbnailItem last = this.thumbnails.get(0);
            int lastDistance = Math.abs(last.page - page);
            for (ThumbnailItem i2 : this.thumbnails) {
                if (Math.abs(i2.page - page) > lastDistance) {
                    last = i2;
                    lastDistance = Math.abs(i2.page - page);
                }
            }
            this.thumbnails.remove(last);
        }
        this.thumbnails.add(item);
    }

    /**
     * With force false the redraw is skipped while requests are still queued; message 2 passes
     * true so it redraws after a display-mode change regardless.
     */
    public final void refresh(boolean force) {
        if (force || this.loaderThread.isQueueEmpty()) {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Signals the loader and blocks until its run loop returns, which can include finishing a
     * decode already under way. An interrupt while waiting only prints the stack trace.
     */
    public final void stopLoader() {
        this.loaderThread.stopLoader();
        try {
            this.loaderThread.join();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
    }

    public final synchronized void clearThumbnails() {
        this.thumbnails.clear();
    }

    /**
     * Two pages per entry outside landscape scroll in a non-zero display mode, so 11 pages give 5
     * entries. Otherwise there is one entry per page, minus one when coverType is non-zero.
     */
    public synchronized int getCount() {
        int count;
        ContentsInfo info = this.dialog.viewer.purchaseManager3.getCurrentContents();
        if (info == null) {
            count = 0;
        } else {
            count = !this.dialog.useLandscapeScroll && this.dialog.viewer.glSurface.nativeGetDisplayMode() != 0 ? info.pageNum / 2 : info.coverType == 0 ? info.pageNum : info.pageNum - 1;
        }
        return count;
    }

    /**
     * Looks up by page index, not gallery position; getView passes pageIndexFor results. A cache
     * miss returns null, and getView answers it with the placeholder and a load request.
     */
    public synchronized Object getItem(int position) {
        for (ThumbnailItem item : this.thumbnails) {
            if (item.page == position) {
                return item.bitmap;
            }
        }
        return null;
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Fills one gallery entry: a first image, an optional second image for the facing page, a
     * shadow overlay marking the viewer's current page, and page labels. Nothing is filled while
     * the activity is finishing or no contents are open, so the recycled or freshly inflated view
     * is returned as is.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View root;
        int hideSecondPage;
        int onePageHidden;
        Bitmap bmp2;
        ContentsInfo content = this.dialog.viewer.purchaseManager3.getCurrentContents();
        if (convertView == null) {
            root = this.inflater.inflate(2130903098, (ViewGroup) null);
        } else {
            root = convertView;
        }
        if (!this.dialog.viewer.isFinishing() && content != null) {
            ImageView image1 = (ImageView) root.findViewById(2131427596);
            ImageView image2 = (ImageView) root.findViewById(2131427599);
            ImageView shadow = (ImageView) root.findViewById(2131427597);
            TextView label1 = (TextView) root.findViewById(2131427595);
            TextView label2 = (TextView) root.findViewById(2131427600);
            int mode = this.dialog.viewer.glSurface.nativeGetDisplayMode();
            // The second image is removed only in landscape scroll with display mode 1. Nulling
            // image2 and label2 makes the rest of the method treat the entry as single.
            if (this.dialog.useLandscapeScroll) {
                if (mode == 1) {
                    hideSecondPage = 1;
                } else {
                    hideSecondPage = 0;
                }
            } else {
                hideSecondPage = 0;
            }
            if (hideSecondPage != 0 && image2 != null && label2 != null) {
                image2.setVisibility(8);
                label2.setVisibility(8);
                image2 = null;
                label2 = null;
            }
            Bitmap bmp = (Bitmap) getItem(pageIndexFor(position, mode));
            if (bmp == null) {
                if (this.placeholderBitmap == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bmpDefThumb = BitmapFactory.decodeResource(this.context.getResources(), 2130837780, options);
                    // Scales the placeholder to the page size divided by a power of two, chosen so
                    // the longer side lands near thumbnailSize. With thumbnailSize 150 and a
                    // 1200-pixel long side, log(0.125)/log(0.5) is 3, so the divisor is 8. The
                    // loader applies the same formula to the decoded image's size to pick its
                    // inSampleSize.
                    this.placeholderBitmap = Bitmap.createScaledBitmap(bmpDefThumb, content.lImgW / ((int) Math.pow(2.0d, (double) ((int) Math.round(Math.log(((double) this.dialog.thumbnailSize) / ((double) Math.max(content.lImgH, content.lImgW))) / Math.log(0.5d))))), content.lImgH / ((int) Math.pow(2.0d, (double) ((int) Math.round(Math.log(((double) this.dialog.thumbnailSize) / ((double) Math.max(content.lImgH, content.lImgW))) / Math.log(0.5d))))), true);
                }
                bmp = this.placeholderBitmap;
                // A request for a page already queued is ignored. New requests go to the front of
                // the queue, so pages just scrolled into view load first.
                this.loaderThread.enqueue(new ThumbnailLoaderItem(this, pageIndexFor(position, mode)), mode);
            }
            image1.setAdjustViewBounds(true);
            image1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            bmp.setDensity(this.placeholderBitmap.getDensity());
            image1.setImageBitmap(bmp);
            // For coverType 2 or 3, the image of the first single entry is hidden.
            if ((content.coverType == 3 || content.coverType == 2) && image2 == null && position == 0) {
                image1.setVisibility(8);
            }
            if (image2 != null) {
                // The facing page is the next page index. Its label is set further down as one
                // more or one less than the first, depending on scrollMode.
                int secondPage = pageIndexFor(position, mode) + 1;
                bmp2 = (Bitmap) getItem(secondPage);
                if (bmp2 == null) {
                    if (this.placeholderBitmap == null) {
                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        options2.inScaled = false;
                        options2.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap bmpDefThumb2 = BitmapFactory.decodeResource(this.context.getResources(), 2130837780, options2);
                        this.placeholderBitmap = Bitmap.createScaledBitmap(bmpDefThumb2, content.lImgW / ((int) Math.pow(2.0d, (double) ((int) Math.round(Math.log(((double) this.dialog.thumbnailSize) / ((double) Math.max(content.lImgH, content.lImgW))) / Math.log(0.5d))))), content.lImgH / ((int) Math.pow(2.0d, (double) ((int) Math.round(Math.log(((double) this.dialog.thumbnailSize) / ((double) Math.max(content.lImgH, content.lImgW))) / Math.log(0.5d))))), true);
                    }
                    bmp2 = this.placeholderBitmap;
                    this.loaderThread.enqueue(new ThumbnailLoaderItem(this, secondPage), mode);
                }
                image2.setAdjustViewBounds(true);
                image2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                bmp2.setDensity(this.placeholderBitmap.getDensity());
                image2.setImageBitmap(bmp2);
                // If page secondPage + 1 is disabled the second half is hidden; otherwise, if
                // secondPage - 1, the first page, is disabled, the first half is hidden. Either
                // way onePageHidden selects the single-width shadow below.
                if (this.dialog.viewer.pageManager.isDisablePage(secondPage + 1)) {
                    onePageHidden = 1;
                    image2.setVisibility(8);
                    label2.setVisibility(8);
                } else if (this.dialog.viewer.pageManager.isDisablePage(secondPage - 1)) {
                    onePageHidden = 1;
                    image1.setVisibility(8);
                    label1.setVisibility(8);
                } else {
                    onePageHidden = 0;
                }
            } else {
                onePageHidden = 0;
            }
            // Shadow bitmaps are ALPHA_8 and one pixel larger than the scaled page in each
            // direction, and the double one is twice as wide. Each is built once and reused for
            // every entry.
            if (image2 == null) {
                if (this.singleShadowBitmap == null) {
                    this.singleShadowBitmap = Bitmap.createBitmap((content.lImgW / ((int) Math.pow(2.0d, (double) ((int) Math.round(Math.log(((double) this.dialog.thumbnailSize) / ((double) Math.max(content.lImgH, content.lImgW))) / Math.log(0.5d)))))) + 1, (content.lImgH / ((int) Math.pow(2.0d, (double) ((int) Math.round(Math.log(((double) this.dialog.thumbnailSize) / ((double) Math.max(content.lImgH, content.lImgW))) / Math.log(0.5d)))))) + 1, Bitmap.Config.ALPHA_8);
                    this.singleShadowBitmap.setDensity(this.placeholderBitmap.getDensity());
                }
            } else if (this.doubleShadowBitmap == null) {
                this.doubleShadowBitmap = Bitmap.createBitmap(((content.lImgW / ((int) Math.pow(2.0d, (double) ((int) Math.round(Math.log(((double) this.dialog.thumbnailSize) / ((double) Math.max(content.lImgH, content.lImgW))) / Math.log(0.5d)))))) + 1) * 2, (content.lImgH / ((int) Math.pow(2.0d, (double) ((int) Math.round(Math.log(((double) this.dialog.thumbnailSize) / ((double) Math.max(content.lImgH, content.lImgW))) / Math.log(0.5d)))))) + 1, Bitmap.Config.ALPHA_8);
                this.doubleShadowBitmap.setDensity(this.placeholderBitmap.getDensity());
            }
            shadow.setAdjustViewBounds(true);
            shadow.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (image2 == null) {
                shadow.setImageBitmap(this.singleShadowBitmap);
            } else if (onePageHidden != 0) {
                if (this.singleShadowBitmap == null) {
                    this.singleShadowBitmap = Bitmap.createBitmap((content.lImgW / ((int) Math.pow(2.0d, (double) ((int) Math.round(Math.log(((double) this.dialog.thumbnailSize) / ((double) Math.max(content.lImgH, content.lImgW))) / Math.log(0.5d)))))) + 1, (content.lImgH / ((int) Math.pow(2.0d, (double) ((int) Math.round(Math.log(((double) this.dialog.thumbnailSize) / ((double) Math.max(content.lImgH, content.lImgW))) / Math.log(0.5d)))))) + 1, Bitmap.Config.ALPHA_8);
                    this.singleShadowBitmap.setDensity(this.placeholderBitmap.getDensity());
                }
                shadow.setImageBitmap(this.singleShadowBitmap);
            } else {
                shadow.setImageBitmap(this.doubleShadowBitmap);
            }
            // Only the entry for the page currently shown in the viewer is marked
            if (pageIndexFor(position, mode) == MGNativeManager.getCurrentPage()) {
                shadow.setVisibility(0);
            } else {
                shadow.setVisibility(8);
            }
            // Single-image entries at odd page indices get no left padding; all other entries get
            // the dimension resource's left padding.
            if (image2 == null && pageIndexFor(position, mode) % 2 != 0) {
                root.setPadding(0, 0, 0, 0);
            } else {
                root.setPadding((int) this.context.getResources().getDimension(2131296287), 0, 0, 0);
            }
            label1.setText(Integer.toString(labelFor(position, mode)));
            if (!(image2 == null || label2 == null)) {
                if (content.scrollMode == 0) {
                    label2.setText(Integer.toString(labelFor(position, mode) + 1));
                } else {
                    label2.setText(Integer.toString(labelFor(position, mode) - 1));
                }
            }
            // Grows the loader queue and the cache to fit what the gallery shows: with 6 children
            // showing two images each, visibleCount is 12, the queue limit becomes 12 and the
            // cache limit 48. Neither limit ever shrinks.
            int visibleCount = this.dialog.gallery.getChildCount();
            if (image2 != null) {
                visibleCount *= 2;
            }
            if (this.queueSize < visibleCount) {
                this.queueSize = visibleCount;
                this.loaderThread.setMaxQueueSize(this.queueSize);
                int cacheSize = visibleCount * 2;
                if (image2 != null) {
                    cacheSize = visibleCount * 2 * 2;
                }
                if (this.maxThumbnails < cacheSize) {
                    this.maxThumbnails = cacheSize;
                }
            }
        }
        return root;
    }
}
