/*
 * Presents the store detail screen for one content item: title, publisher, summary, cover, type
 * icon and action buttons, plus either a strip of sample preview images or, for bulk-buying items,
 * a gallery of sub-content covers. setContentsId looks the item up in MGPurchaseContentsManager
 * and binds it at once, or shows a placeholder and requests it by id and binds when the reply
 * arrives. Callbacks from cover loading, preview loading and the download service may arrive on
 * other threads, so they are queued through DetailHandler or posted. Nearly every entry point
 * first checks the shared destroyed flag under lock. onDetachedFromWindow drops listeners, pending
 * messages and images, then nulls detail and contentsId.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.util.CoverRenderer;
import com.talbeza.android.publis_for_android_tongli.util.CoverUtils;
import com.talbeza.android.publis_for_android_tongli.widget.PreviewView;
import com.talbeza.android.publis_for_android_tongli.widget.TextViewMultilineEllipse;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ContentsStatus;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$ContentsStatusCheckable;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$ContentsType;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$PreviewLoadingListener;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$GetContentsListConnectionListener;

public class ContentsDetailView extends StoreScreenBaseUseDownloadView implements StoreCommon$NotifyUpdateListListener {

    /**
     * Factory the store view builder uses for CONTENTS_DETAIL_VIEW. It inflates
     * contents_detail_view, whose root must be a ContentsDetailView, and injects every manager. It
     * passes the builder info's second string as the content id. setContentsId can call bindItem
     * or purchaseContentsManager straight away, so it must run after setManager.
     */
    static final StoreViewBuilder$ViewBuilder viewBuilder
            = new StoreViewBuilder$ViewBuilder() {

        @Override
        public final StoreConfig$StoreScreenType getViewType() {
            return StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW;
        }

        @Override
        public final StoreScreenBaseView createView(final StoreViewBuilder$BuildViewInfo info) {
            LayoutInflater inflater = (LayoutInflater) info.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ContentsDetailView contentsDetailView = (ContentsDetailView)inflater.inflate(R.layout.contents_detail_view, null);

            contentsDetailView.setManager(
                    info.getDownloadManager(), info.getFileManager(), info.getDatabaseManager(),
                    info.getPurchaseContentsManager(), info.getDownloadServiceManager(),
                    info.getTaskManager(), info.getNetworkConnection(),
                    info.getAccountManager(), info.getSyncManager());
            contentsDetailView.setContentsId(info.getSecondString());

            return contentsDetailView;
        }

    };

    /**
     * Read by the cover observer and the preview listeners, which may run off the view's thread.
     * It is set to null during detach, after destroyed has been raised, so every reader checks
     * destroyed first.
     */
    volatile String contentsId;
    LinearLayout contentsLayout;
    /**
     * Last size reported by onSizeChanged. Both stay 0 until the first layout; applyGalleryLayout
     * scales them to size the preview cells.
     */
    int width = 0;
    int height = 0;
    private View footerView;

    /**
     * Rebuilt by setContentsId for each new id and set to null on detach. onShow, onHide and
     * onCancel do nothing while it is null.
     */
    ContentsDetail detail;

    /**
     * Child list pushed by the series, author and sub-contents listeners. It stays null until one
     * of those buttons is clicked.
     */
    SeriesAuthorListView seriesAuthorList = null;

    /**
     * The Handler is made with no Looper argument, so it runs on the looper of the thread that
     * constructs this view. Status refreshes and preview insertions are sent here so they run on
     * that thread.
     */
    final DetailHandler handler = new DetailHandler(this);
    // サンプル画像処理関係
    private PreviewRenderer previewRenderer = null;
    /**
     * Filled in by the ContentsDetail constructor as a side effect, not by this class's own
     * constructors.
     */
    PreviewView previewView = null;
    // ギャラリー型の書影プレビュー用の一覧
    CoverGalleryView coverGallery = null;

    /**
     * Raised once in onDetachedFromWindow and never cleared. Read under lock so that callbacks
     * from other threads see it before touching detail or contentsId.
     */
    boolean destroyed = false;
    final Object lock = new Object();

    /**
     * Called from sampleButton's click handler, which bindButtons sets; bindItem sets the
     * implementation.
     */
    interface OnSeriesListButtonClickListener {
        void onItemClick(MGOnlineContentsListItem item);
    }

    /**
     * Called from readButton's click handler, which bindButtons sets.
     */
    interface OnAuthorsListButtonClickListener {
        void onItemClick(MGOnlineContentsListItem item);
    }

    /**
     * Called from extraButton's click handler, which bindButtons sets.
     */
    interface OnSubContentsListButtonClickListener {
        void onItemClick(MGOnlineContentsListItem item);
    }

    /**
     * render returns true when the image at path could be drawn into view now. getView and
     * loadPreview act only on true, and loadPreview calls prepare(item) when it gets false.
     */
    interface PreviewImageRenderer {
        boolean render(String path, final ImageView view);
        void prepare(MGOnlineContentsListItem item);
    }

    public ContentsDetailView(Context context) {
        super(context);
        inflateLayout();
    }

    public ContentsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    /**
     * Both constructors add contents_detail_body inside this view. It must already be attached by
     * the time setContentsId looks up child ids such as store_contents_layout.
     */
    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.contents_detail_body, null);
        this.addView(root);
    }

    /**
     * Runs two message types on the view's thread, DETAIL_UPDATE_TYPE for a status and button
     * refresh and IMAGE_ADD_TYPE to insert one loaded preview image. Every message is dropped once
     * the view reports detached.
     */
    static class DetailHandler extends Handler {
        final ContentsDetailView view;
        /**
         * Message payload for IMAGE_ADD_TYPE, carrying the loaded file path and the ImageView it
         * was rendered into.
         */
        static class PreviewImg {
            final DetailHandler handler;
            final String path;
            final ImageView imageView;

            PreviewImg(DetailHandler handler, String path, ImageView imageView) {
                this.handler = handler;
                this.path = path;
                this.imageView = imageView;
            }
        }
        private DetailHandler(ContentsDetailView view) {
            super();
            this.view = view;
        }
        final static int DETAIL_UPDATE_TYPE = 1;
        final static int IMAGE_ADD_TYPE = 2;

        /**
         * Removes every queued message of one type. onDetachedFromWindow uses it so that no
         * refresh runs against a detail that has been nulled.
         */
        final void cancelMessages(int type) {
            if (this.hasMessages(type)) {
                this.removeMessages(type);
            }
        }

        @Override
        public void handleMessage(final Message msg) {
            // detached comes from the base class. It also keeps handleMessage from reaching
            // view.detail after detach sets it to null.
            if (view.detached) {
                return;
            }
            switch (msg.what) {
            case DETAIL_UPDATE_TYPE :
                // 共通のコンテンツステータス表示／詳細画面ボタン状態更新処理を呼び出す
                view.detail.updateContentsStatus();
                break;
            case IMAGE_ADD_TYPE :
                PreviewImg img = (PreviewImg) msg.obj;

                // 次に表示すべきサンプル画像でなければ追加しない
                if (!view.detail.hasPreviewImage(img.path)) {
                    return;
                }
                view.detail.addPreview(img.path, img.imageView);
                break;
            default :
                break;
            }
        }
    }

    /**
     * Decides where addPreview inserts a new image: at the end for LEFT_TO_RIGHT, at index 0
     * otherwise.
     */
    enum OrientationType {
        ORIENTATION_RIGHT_TO_LEFT,
        ORIENTATION_LEFT_TO_RIGHT
    }

    /**
     * Decides how addPreview moves the selection: it keeps the current position for LEFT_END and
     * moves one step for RIGHT_END, which follows an image inserted at the front.
     */
    enum StartPositionType {
        START_POSITION_RIGHT_END,
        START_POSITION_LEFT_END
    }

    /**
     * Holds the child widgets and the per-item state for one bound content id. The outer view
     * replaces it whenever the id changes. Callbacks compare instances to tell whether a reply
     * belongs to the current binding.
     */
    static class ContentsDetail {

        final ContentsDetailView view;

        /**
         * Click targets for downloadButton and buyButton. bindItem copies them from storeCommon,
         * and the click handlers read them only when a click happens.
         */
        StoreCommon$OnPriceButtonClickedListener priceButtonListener = null;

        OnAuthorsListButtonClickListener authorsListener = null;

        OnSeriesListButtonClickListener seriesListener = null;

        OnSubContentsListButtonClickListener subContentsListener = null;

        StoreCommon$OnLookInsideButtonClickedListener lookInsideListener = null;

        PreviewImageRenderer previewRenderer = null;
        /**
         * Keeps loadPreview to one run per binding. resetPreview and detach clear it together with
         * the adapter's images.
         */
        boolean previewLoaded = false;

        /**
         * Raised by loadCover only when it shows the default cover while the real one is still
         * loading. resetPreview and detach clear it.
         */
        boolean coverLoaded = false;
        /**
         * Registered on the item's CoverRenderer by loadCover and notified with a content id when
         * a cover finishes. Only the id this view currently shows is acted on. The observer
         * removes itself before updating, so that item's later notifications are ignored.
         */
        final Observer observer = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                final String id = (String)arg;
                synchronized (view.lock) {
                    if (view.destroyed) {
                        return;
                    }
                }
                // Notifications may name other items that share the renderer. Comparing with the
                // volatile contentsId also fails harmlessly once detach has nulled it.
                if (id != null && id.equals(view.contentsId)) {
                    // 非同期に表紙画像が更新されたら、表紙画像の更新を行う
                    final MGOnlineContentsListItem item
                        = MGPurchaseContentsManager.getOnlineContentsItem(id);
                    if (item == null) {
                        return;
                    }
                    ((CoverRenderer)item.getCoverRenderer()).deleteObserver(this);
                    // Posting moves setImageBitmap onto the handler's thread, whichever thread the
                    // renderer notified from.
                    view.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            coverView.setImageBitmap(item.getCoverBitmap());
                        }
                    });
                }
            }

        };
        final ContentsDetail self;
        final TextView titleView;
        final ImageView coverView;
        final ProgressBar progressBar;
        final ImageView typeView;
        final TextViewMultilineEllipse descriptionView;
        final Button buyButton;
        final Button downloadButton;
        final TextView subtitleView;
        final TextViewMultilineEllipse summaryView;
        final Button sampleButton;
        final Button readButton;
        final Button extraButton;
        final PreviewImageAdapter previewAdapter;
        final ProgressBar loadingBar;

        /**
         * Looks up each child by id in the already-inflated body. As a side effect it also sets
         * the outer view's previewView and coverGallery, so those are null until the first
         * ContentsDetail exists.
         */
        private ContentsDetail(ContentsDetailView view) {
            this.view = view;
            self = this;
            titleView = (TextView) view.findViewById(R.id.title);
            coverView = (ImageView) view.findViewById(R.id.cover);
            progressBar = (ProgressBar) view.findViewById(R.id.download_bar);
            typeView = (ImageView) view.findViewById(R.id.contents_type);
            descriptionView = (TextViewMultilineEllipse) view.findViewById(R.id.description);
            buyButton = (Button) view.findViewById(R.id.buy);
            downloadButton = (Button)view.findViewById(R.id.download);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
            summaryView = (TextViewMultilineEllipse) view.findViewById(R.id.summary);
            view.previewView = (PreviewView) view.findViewById(R.id.store_preview);
            view.coverGallery = (CoverGalleryView) view.findViewById(R.id.book_cover_gallery);
            sampleButton = (Button) view.findViewById(R.id.sample_button);
            readButton = (Button) view.findViewById(R.id.reading_button);
            extraButton = (Button) view.findViewById(R.id.extra_button);
            previewAdapter = new PreviewImageAdapter(this, view.context);
            loadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);
        }

        /**
         * One entry in the preview adapter. loaded is always true after construction, so
         * addPreview inserts every image it is given.
         */
        static class PrevImg {
            final ContentsDetail owner;
            String path;
            ImageView imageView;
            boolean loaded;

            PrevImg(ContentsDetail detail, String path, ImageView imageView) {
                this.owner = detail;
                this.path = path;
                this.imageView = imageView;
                loaded = true;
            }
        }

        /**
         * Supplies the preview strip from images, a raw list whose every element is a PrevImg.
         * Layout, orientation and start position are set by applyGalleryLayout.
         */
        static class PreviewImageAdapter extends BaseAdapter {
            final ContentsDetail detail;

            final ArrayList images;
            private final Context context;

            /**
             * Stays WRAP_CONTENT in both directions until applyGalleryLayout replaces it with a
             * size derived from the view.
             */
            Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
                    Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
            OrientationType orientation = OrientationType.ORIENTATION_LEFT_TO_RIGHT;
            StartPositionType startPosition = StartPositionType.START_POSITION_LEFT_END;

            private PreviewImageAdapter(ContentsDetail detail, Context context) {
                this.detail = detail;
                this.context = context;
                images = new ArrayList();
            }

            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view;
                // A position past the list end, which can happen briefly while the strip is being
                // updated, gets an empty ImageView instead of throwing.
                if (position >= images.size()) {  // 該当するサンプル画像がない場合
                    view = (ImageView)new ImageView(context);
                } else {
                    PrevImg img = (PrevImg)images.get(position);
                    if (img.imageView == null) {
                        img.imageView = new ImageView(context);
                    }
                    if (detail.previewRenderer.render(img.path, img.imageView)) {
                        img.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        img.imageView.setLayoutParams(layoutParams);
                    }
                    view = img.imageView;
                }
                return view;
            }
        }


        /**
         * Disables the button and sets its background alpha to 100 of 255, which draws it at about
         * 39% opacity. bindButtons sets 255 to undo this.
         */
        final void disableExtraButton() {
            extraButton.setEnabled(false);
            Drawable d = extraButton.getBackground();
            d.setAlpha(100);
        }

        /**
         * Acts on sampleButton, not buyButton, with the same dimming of alpha 100 out of 255.
         */
        final void disableBuyButton() {
            sampleButton.setEnabled(false);
            Drawable d = sampleButton.getBackground();
            d.setAlpha(100);
        }

        final void disableReadButton() {
            readButton.setEnabled(false);
            Drawable d = readButton.getBackground();
            d.setAlpha(100);
        }

        /**
         * Sets the click handlers: buyButton goes to lookInsideListener, downloadButton to
         * priceButtonListener, sampleButton to seriesListener, readButton to authorsListener and
         * extraButton to subContentsListener. Each handler captures managedItem but reads the
         * listener field only at click time. That is why bindItem can assign the listeners after
         * this runs. If the item is not cached yet, no handler is set.
         */
        final void bindButtons() {
            synchronized (view.lock) {
                if (view.destroyed) {
                    return;
                }
            }
            final MGOnlineContentsListItem managedItem
                = MGPurchaseContentsManager.getOnlineContentsItem(view.contentsId);
            if (managedItem == null) {
                return;
            }
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lookInsideListener != null) {
                        lookInsideListener.onLookInsideButtonClicked(managedItem);
                    }
                }
            });
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (priceButtonListener != null) {
                        priceButtonListener.onPriceButtonClicked(managedItem);
                    }
                }
            });

            // Items with the hidden-content flag get sample, read and extra dimmed and disabled.
            // Otherwise all three are re-enabled at full alpha, because the placeholder path in
            // setContentsId may have dimmed them.
            if (managedItem.hasHiddenContentFlag()) {
                disableBuyButton();
            } else {
                sampleButton.setEnabled(true);
                Drawable d = sampleButton.getBackground();
                d.setAlpha(255);
            }
            sampleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seriesListener != null) {
                        seriesListener.onItemClick(managedItem);
                    }
                }
            });

            if (managedItem.hasHiddenContentFlag()) {
                disableReadButton();
            } else {
                readButton.setEnabled(true);
                Drawable d = readButton.getBackground();
                d.setAlpha(255);
            }
            readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (authorsListener != null) {
                        authorsListener.onItemClick(managedItem);
                    }
                }
            });

            if (managedItem.hasHiddenContentFlag()) {
                disableExtraButton();
            } else {
                extraButton.setEnabled(true);
                Drawable d = extraButton.getBackground();
                d.setAlpha(255);
            }
            extraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (subContentsListener != null) {
                        subContentsListener.onItemClick(managedItem);
                    }
                }
            });
        }

        /**
         * With visible true it sets the value before showing the bar. With visible false it sets
         * GONE and ignores progress.
         */
        final void showProgress(boolean visible, int progress) {
            if (visible) {
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Called on the handler's thread by DETAIL_UPDATE_TYPE and by the visibility callbacks.
         * The bar shows while the item is in any of six downloading, queuing or notify-waiting
         * statuses. Both store buttons are then restyled from the item's current state.
         */
        final void updateContentsStatus() {
            synchronized (view.lock) {
                if (view.destroyed) {
                    return;
                }
            }
            MGOnlineContentsListItem item
                = MGPurchaseContentsManager.getOnlineContentsItem(view.contentsId);
            if (item == null) {
                return;
            }
            if (item.checkBoolean(new MGOnlineContentsListItem$ContentsStatusCheckable() {
                    @Override
                    public final boolean matches(MGOnlineContentsListItem item) {
                        ContentsListStatus$ContentsStatus status = item.getContentsStatus();
                        return status == ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOADING
                                || status == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADING
                                || status == ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOAD_QUEUING
                                || status == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING
                                || status == ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING
                                || status == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING;
                    }
                })) {
                // The bar's value comes from getPageCount, which is the same value bindItem passes
                // to showProgress.
                progressBar.setProgress(item.getPageCount());
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            StoreUtils.updateStoreButton(view.context, downloadButton, item);
            StoreUtils.updateLookInsideButton(view.context, buyButton, item);
        }

        /**
         * Runs only when nothing is loaded yet, a renderer exists, the item has a preview URL and
         * the item is not still fetching its preview data. previewLoaded is set first, so a second
         * call does nothing until resetPreview.
         */
        final void loadPreview(MGOnlineContentsListItem item) {
            String tensionPreviewUrl = item.getPreviewUrl();
            if (!previewLoaded && previewRenderer != null
                    && tensionPreviewUrl != null && !item.isPreviewLoading()) {
                previewLoaded = true;
                // The local file name is built from the content id plus a suffix taken from the
                // URL ending. For id "abc", a URL ending in "jpg" gives "abc_preview.jpg". One
                // ending in "json" gives "abc_preview.json", which skips direct rendering and goes
                // straight to prepare. Any other ending leaves "abc_preview" with no extension.
                StringBuilder sb = new StringBuilder(item.contentsId);
                sb.append("_preview");
                if (tensionPreviewUrl.endsWith("json")) {
                    sb.append(".json");
                } else {
                    if (tensionPreviewUrl.endsWith("jpg")) {
                        sb.append(".jpg");
                    } else if (tensionPreviewUrl.endsWith("png")) {
                        sb.append(".png");
                    }
                    ImageView imageView = new ImageView(view.context);
                    // A single image already on disk is shown at once and prepare is skipped.
                    // Otherwise prepare loads it, and the result returns through
                    // previewLoadedListener.
                    if (previewRenderer.render(sb.toString(), imageView)) {
                        addPreview(sb.toString(), imageView);
                        view.previewView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                previewRenderer.prepare(item);
            }
        }

        /**
         * Attaches the observer while coverLoaded is false. If the cover is ready its bitmap is
         * shown now. If not, the default cover is shown, coverLoaded is raised and the observer
         * swaps the real bitmap in later.
         */
        final void loadCover(MGOnlineContentsListItem item) {
            if (!coverLoaded && item.getCoverRenderer() != null) {
                ((CoverRenderer) item.getCoverRenderer()).addObserver(observer);
                if (!item.isCoverLoading()) {
                    coverView.setImageBitmap(item.getCoverBitmap());
                } else {
                    coverView.setImageBitmap(CoverUtils.getDefaultCover(view.context));
                    coverLoaded = true;
                }
            }
        }

        /**
         * Captures the strip's current selection and the image count before inserting.
         */
        final void addPreview(String path, ImageView imageView) {
            PrevImg prevImg = new PrevImg(this, path, imageView);
            int selectedPosition;
            int loadedPos;
            final int pos = view.previewView.getSelectedPosition();
            loadedPos = previewAdapter.images.size();
            if (prevImg.loaded) {
                int position;
                // With LEFT_TO_RIGHT and two images present, the new one goes to index 2 and the
                // selection stays where it was. Otherwise it goes to index 0 and, with RIGHT_END,
                // the selection moves one step so it stays on the same image.
                if (previewAdapter.orientation == OrientationType.ORIENTATION_LEFT_TO_RIGHT) {
                    position = loadedPos;
                } else {
                    position = 0;
                }

                if (previewAdapter.startPosition == StartPositionType.START_POSITION_LEFT_END) {
                    selectedPosition = pos;
                } else {
                    selectedPosition = pos + 1;
                }

                previewAdapter.images.add(position, prevImg);
                view.previewView.setSelection(selectedPosition);
            }
            // The adapter is notified whether or not an image was inserted.
            previewAdapter.notifyDataSetChanged();
            // Showing the strip is posted, so it happens after the data change has been queued.
            view.handler.post(new Runnable() {
                @Override
                public void run() {
                    view.previewView.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Returns true only when path is part of the tag at the slot addPreview would fill next.
         * For example, with three tags and one image loaded, only t[1] is checked, and once all
         * three are loaded every path is refused. A destroyed view, a missing item or null or
         * empty tags all give false.
         */
        private boolean hasPreviewImage(String path) {
            synchronized (view.lock) {
                if (view.destroyed) {
                    return false;
                }
            }
            MGOnlineContentsListItem item
                = MGPurchaseContentsManager.getOnlineContentsItem(view.contentsId);
            if (item == null) {
                return false;
            }
            String[] t = item.getTags();
            if (t == null) {
                return false;
            }
            int loadedPos = previewAdapter.getCount();
            if (t.length == 0 || t.length <= loadedPos) {
                return false;
            }
            if (!t[loadedPos].contains(path)) {
                return false;
            }
            return true;
        }

        /**
         * Sizes each preview cell to 80% of the view's last size; a 1080 by 1920 view gives 864 by
         * 1536 cells. It also fixes the strip to left-to-right order starting at the left end.
         * Because it reads width and height, onSizeChanged runs it again after layout.
         */
        private void applyGalleryLayout(PreviewImageAdapter previewAdapter) {
            double ratio = 0.8;
            int width = (int) (view.width * ratio);
            int height = (int) (view.height * ratio);

            previewAdapter.layoutParams
                    = new Gallery.LayoutParams(width, height);

            previewAdapter.orientation = OrientationType.ORIENTATION_LEFT_TO_RIGHT;

            previewAdapter.startPosition = StartPositionType.START_POSITION_LEFT_END;
        }
    }

    /**
     * Receives finished preview files from PreviewRenderer. File names start with the content id,
     * as loadPreview builds them, so the substring test drops files for other items. The rest are
     * queued as IMAGE_ADD_TYPE. The destroyed check and the read of contentsId share one lock, so
     * contentsId is non-null whenever it is used.
     */
    private final PreviewRenderer$PreviewLoadedListener previewLoadedListener = new PreviewRenderer$PreviewLoadedListener() {
        @Override
        public final void onPreviewLoaded(String filePath, ImageView imageView) {
            synchronized (lock) {
                if (destroyed) {
                    return;
                }
                if (filePath.contains(contentsId)) {
                    handler.sendMessageDelayed(
                            Message.obtain(handler, DetailHandler.IMAGE_ADD_TYPE,
                                    new DetailHandler.PreviewImg(handler, filePath, imageView)), 0);
                }
            }
        }
    };

    // ************ 以下、Viewライフサイクルイベント処理 *****************
    @Override
    public final void onContentsUpdated() {
        // Queued rather than called directly so the refresh runs on the handler's thread, and is
        // dropped if the view detaches first.
        handler.sendMessageDelayed(
                handler.obtainMessage(DetailHandler.DETAIL_UPDATE_TYPE), 0);
    }

    @Override
    public final void onShow() {
        if (detail == null) {
            return;
        }
        if (this.isTopChildShown()) {
            seriesAuthorList.onShow();
        } else {
            refreshItem();
        }
    }

    @Override
    public final void onHide() {
        if (detail == null) {
            return;
        }
        if (seriesAuthorList != null) {
            seriesAuthorList.onHide();
        }
    }

    @Override
    public final void onCancel() {
        if (detail == null) {
            return;
        }
        if (seriesAuthorList != null) {
            seriesAuthorList.onCancel();
        }
        resetPreview();
    }

    // 詳細画面を閉じる
    public final void close() {
        // Cancels first so the preview and cover are released before the view leaves its parent.
        // Removal then starts onDetachedFromWindow.
        onCancel();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Detaching the renderer's listener first stops late previews from being added after the strip
     * is cleared. This method needs a non-null detail; the callers onCancel, setVisibility and the
     * child-list listeners all reach it only while one exists.
     */
    final void resetPreview() {
        if (previewRenderer != null) {
            previewRenderer.setPreviewLoadedListener(null);
        }
        if (detail.previewLoaded && detail.previewAdapter != null) {
            ImageViewUtil.releaseImageViews(previewView);
            detail.previewAdapter.images.clear();
            detail.previewLoaded = false;
        }
        detail.previewAdapter.notifyDataSetChanged();
        // The test passes whenever coverView exists, so the cover is cleared on every reset, not
        // only after a placeholder was shown.
        if (detail.coverLoaded || detail.coverView != null) {
            detail.coverView.setImageDrawable(null);
            detail.coverLoaded = false;
        }
        // The bulk-buying cover gallery is hidden as well, and refreshItem shows it again.
        if (coverGallery != null) {
            coverGallery.hideContents();
        }
     }

    final void hideActionButtons() {
        // Hides the read and sample buttons.
        detail.readButton.setVisibility(View.GONE);
        detail.sampleButton.setVisibility(View.GONE);
    }

    /**
     * Re-attaches the preview listener that resetPreview removed, then reloads preview and cover.
     * Both loads run only if their flags were cleared by a reset, so calling this on an already
     * loaded screen has no effect.
     */
    private void refreshItem() {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
        }
        if (previewRenderer != null) {
            previewRenderer.setPreviewLoadedListener(previewLoadedListener);
        }

        MGOnlineContentsListItem item
            = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
        if (item == null) {
            return;
        }
        // 参考サンプル画像を読み込む
        detail.loadPreview(item);
        detail.loadCover(item);

        if (coverGallery != null) {
            coverGallery.showContents();
        }
    }

    @Override
    public final void onItemUpdated() {
        // Same queued refresh as onContentsUpdated.
        handler.sendMessageDelayed(
                handler.obtainMessage(DetailHandler.DETAIL_UPDATE_TYPE), 0);
    }

    @Override
    public final void onActionStarted() {
        observeServiceManager();
    }

    @Override
    public final boolean isUpdating() {
        return detached;
    }

    @Override
    public final void prepareUpdate() {
        stopObservingServiceManager();
    }

    @Override
    public final void onListChanged() {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
        }
        final MGOnlineContentsListItem item
            = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
        if (item == null) {
            return;
        }
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        // 表示項目を設定
        // The notice may come on a worker thread, so the bind runs through the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bindItem(item, contentsLayout, detail);
            }
        });
    }

    @Override
    protected final boolean needsService() {
        synchronized (lock) {
            if (destroyed) {
                return false;
            }
        }
        MGOnlineContentsListItem item
            = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
        if (item == null) {
            return false;
        }
        return StoreUtils.isContentsDownloading(item);
    }

    @Override
    protected final boolean hasDownloadsPending() {
        synchronized (lock) {
            if (destroyed) {
                return false;
            }
        }
        MGOnlineContentsListItem item
            = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
        if (item == null) {
            return false;
        }
        return (item.getContentsStatus()
                == ContentsListStatus$ContentsStatus.DOWNLOAD_WAITING);
    }

    @Override
    protected final void onDownloadRequired() {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
        }
        MGOnlineContentsListItem item
            = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
        if (item == null) {
            return;
        }
        StoreUtils.handleItemDownloadState(item);
        handler.sendMessageDelayed(
                handler.obtainMessage(DetailHandler.DETAIL_UPDATE_TYPE), 0);
    }

    @Override
    public void setManager(MGDownloadManager downloadManager, MGFileManager fileManager,
            MGDatabaseManager dbManager,
            MGPurchaseContentsManager purchaseContentsManager,
            MGDownloadServiceManager downloadServiceManager, MGTaskManager taskManager,
            NetworkConnection networkConnection, MGAccountManager accountManager,
            SyncManager syncManager) {
        // After the base class stores the managers, this view registers itself as the list-update
        // listener. Without that, onListChanged would never be called.
        super.setManager(downloadManager, fileManager, dbManager, purchaseContentsManager,
                downloadServiceManager, taskManager, networkConnection, accountManager, syncManager);
        // 更新先として自分をセット
        storeCommon.setNotifyUpdateListListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
        }
        // 保持しているcommonManagerからの呼び出しリスナーを削除し、
        // 自身のリファレンスを削除する
        if (storeCommon != null) {
            storeCommon.setNotifyUpdateListListener(null);
            storeCommon = null;
        }

        // 保持しているコンテンツアイテムが設定してあるものと一致すれば、
        // 現在選択中のコンテンツを削除する
        MGOnlineContentsListItem item = StoreUtils.getCurrentItem();
        if (item != null) {
            if (item.contentsId.equals(contentsId)) {
                StoreUtils.setCurrentItem(null);
            }
        }
        // destroyed is raised before messages are cancelled and listeners removed. Callbacks
        // already running on other threads then stop at their own checks instead of using detail
        // or contentsId as they are cleared.
        synchronized (lock) {
            destroyed = true;
        }
        handler.cancelMessages(0);
        handler.cancelMessages(DetailHandler.DETAIL_UPDATE_TYPE);
        handler.cancelMessages(DetailHandler.IMAGE_ADD_TYPE);
        if (previewRenderer != null) {
            previewRenderer.setPreviewLoadedListener(null);
        }
        MGOnlineContentsListItem contentsItem
            = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
        // Removes the preview listener only while the item is still fetching. That is the only
        // time bindItem sets it, and it clears itself after firing.
        if (contentsItem != null && contentsItem.isPreviewLoading()) {
            contentsItem.setPreviewListener(null);
        }
        if (detail != null) {
            if (detail.previewLoaded && detail.previewAdapter != null) {
                ImageViewUtil.releaseImageViews(previewView);
                detail.previewAdapter.images.clear();
                detail.previewLoaded = false;
            }
            // Same preview and cover release as resetPreview, done inline because the detail ==
            // null guard above may skip it.
            if (detail.coverLoaded || detail.coverView != null) {
                detail.coverView.setImageDrawable(null);
                detail.coverLoaded = false;
            }
        }
        ImageViewUtil.releaseImageViews(this);
        if (seriesAuthorList != null) {
            ImageViewUtil.releaseImageViews(seriesAuthorList);
        }
        // The item is looked up again to remove the cover observer. detail is nulled only when the
        // item is found, so it can survive detach when the item has left the cache.
        item  = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
        if (detail != null && item != null) {
            ((CoverRenderer) item.getCoverRenderer()).deleteObserver(detail.observer);
            detail = null;
        }
        // Null so that late observer or listener callbacks comparing ids never match.
        contentsId = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // 共通のコンテンツステータス表示／詳細画面ボタン状態更新処理を呼び出す
            detail.updateContentsStatus();
            refreshItem();
        } else {
            resetPreview();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A 0 width or height would give 0-sized preview cells, so the gallery is resized only
        // after a real layout.
        width = w;
        height = h;
        if (detail != null) {
            if (width != 0 && height != 0) {
                detail.applyGalleryLayout(detail.previewAdapter);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Returning to a visible window refreshes the status and buttons only; the preview and
        // cover are left as they are.
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // 共通のコンテンツステータス表示／詳細画面ボタン状態更新処理を呼び出す
            detail.updateContentsStatus();
        }
    }

    // ************* 以下、アイテム設定部 ************

    private void bindItem(final MGOnlineContentsListItem item,
            LinearLayout layout, final ContentsDetail detail) {
        // Fills every widget from item and wires the buttons and listeners, then picks the
        // bulk-buying gallery or the single-item preview strip. It runs on the handler's thread
        // from onListChanged, and directly from setContentsId or the content-list reply.
        synchronized (lock) {
            if (destroyed) {
                return;
            }
        }
        // アイテムが（一応）ある状態なので
        detail.loadingBar.setVisibility(View.GONE);
        // Runs before the listeners below are assigned; that works because the click handlers read
        // the fields only when clicked.
        detail.bindButtons();

        StoreConfig.isPromotionEnabled();
        footerView.setVisibility(View.GONE);
        detail.titleView.setText(item.getTitle());
        detail.descriptionView.setText(item.getNamePrefix());
        detail.subtitleView.setText(item.getPublisher());

        // A null suffix clears the summary instead of keeping the text of an earlier binding.
        String suffix = item.getNameSuffix();
        detail.summaryView.collapse();
        if (suffix == null) {
            detail.summaryView.setText("");
        } else {
            detail.summaryView.setText(suffix);
        }
        detail.summaryView.setPadding(2, 7, 2, 32);
        // Sets the text that follows the ellipsis when the summary is collapsed, aligned to the
        // right.
        detail.summaryView.setEllipsisMore(context.getString(R.string.contents_detail_summary_button_text));
        detail.summaryView.setRightAlignEllipsizeMoreString(true);

        detail.loadCover(item);

        // 共通のコンテンツステータス表示／詳細画面ボタン状態更新処理を呼び出す
        if (item.checkBoolean(new MGOnlineContentsListItem$ContentsStatusCheckable() {
            @Override
            public final boolean matches(MGOnlineContentsListItem item) {
                ContentsListStatus$ContentsStatus status = item.getContentsStatus();
                return status == ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOADING
                        || status == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADING
                        || status == ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOAD_QUEUING
                        || status == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING
                        || status == ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING
                        || status == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING;
            }
        })) {
            // Shows the progress bar for the same six statuses as updateContentsStatus.
            detail.showProgress(true, item.getPageCount());
        } else {
            detail.showProgress(false, item.getPageCount());
        }
        StoreUtils.setDetailContentsIcon(detail.typeView, item.getContentsType());
        detail.downloadButton.setVisibility(View.VISIBLE);
        StoreUtils.updateStoreButton(context, detail.downloadButton, item);
        detail.buyButton.setVisibility(View.VISIBLE);
        StoreUtils.updateLookInsideButton(context, detail.buyButton, item);
        // Taken from storeCommon on each bind. If detach has already nulled storeCommon, this line
        // would throw.
        detail.priceButtonListener = storeCommon.priceButtonClickedListener;
        detail.lookInsideListener = storeCommon.lookInsideButtonClickedListener;

        // Builds a series list that does not offer a next-list button and pushes it as a child
        // view. Only when the push succeeds is the child shown and this screen's preview released.
        // The author and sub-contents listeners below work the same way with their own list types.
        detail.seriesListener = new OnSeriesListButtonClickListener() {
            @Override
            public final void onItemClick(MGOnlineContentsListItem item) {
                StoreViewBuilder$BuildViewInfo info =
                        new StoreViewBuilder$BuildViewInfo(
                                context, downloadManager , fileManager, databaseManager,
                                purchaseContentsManager, downloadServiceManager, taskManager,
                                networkConnection, accountManager, syncManager);
                info.setContentsItem(item);
                info.setListType(SeriesAuthorListView.ListType.SERIES_LIST_DISABLE_NEXT_LIST_BUTTON);

                seriesAuthorList = (SeriesAuthorListView) StoreViewBuilder.getInstance().createView(StoreConfig$StoreScreenType.SERIES_AUTHOR_CONTENTS_LIST_VIEW, info);
                boolean resultValid = pushChildView(seriesAuthorList);
                if (resultValid) {
                    seriesAuthorList.setVisibility(View.VISIBLE);
                    resetPreview();
                }
            }
        };

        detail.authorsListener = new OnAuthorsListButtonClickListener() {
            @Override
            public final void onItemClick(MGOnlineContentsListItem item) {
                StoreViewBuilder$BuildViewInfo info =
                        new StoreViewBuilder$BuildViewInfo(
                                context, downloadManager , fileManager, databaseManager,
                                purchaseContentsManager, downloadServiceManager, taskManager,
                                networkConnection, accountManager, syncManager);
                info.setContentsItem(item);
                info.setListType(SeriesAuthorListView.ListType.AUTHOR_LIST_DISABLE_NEXT_LIST_BUTTON);

                seriesAuthorList = (SeriesAuthorListView) StoreViewBuilder.getInstance().createView(StoreConfig$StoreScreenType.SERIES_AUTHOR_CONTENTS_LIST_VIEW, info);
                boolean resultValid = pushChildView(seriesAuthorList);
                if (resultValid) {
                    seriesAuthorList.setVisibility(View.VISIBLE);
                    resetPreview();
                }
            }
        };

        detail.subContentsListener = new OnSubContentsListButtonClickListener() {
            @Override
            public final void onItemClick(MGOnlineContentsListItem item) {
                StoreViewBuilder$BuildViewInfo info =
                        new StoreViewBuilder$BuildViewInfo(
                                context, downloadManager , fileManager, databaseManager,
                                purchaseContentsManager, downloadServiceManager, taskManager,
                                networkConnection, accountManager, syncManager);
                info.setContentsItem(item);
                info.setListType(SeriesAuthorListView.ListType.SUBCONTENTS_LIST);

                seriesAuthorList = (SeriesAuthorListView) StoreViewBuilder.getInstance().createView(StoreConfig$StoreScreenType.SERIES_AUTHOR_CONTENTS_LIST_VIEW, info);
                boolean resultValid = pushChildView(seriesAuthorList);
                if (resultValid) {
                    seriesAuthorList.setVisibility(View.VISIBLE);
                    resetPreview();
                }
            }
        };

        // Bulk-buying items hide read, sample and look-inside, and show their sub-contents as a
        // centered cover gallery keyed by the item id. No preview renderer is made on this path.
        if (item.getContentsType() == MGOnlineContentsListItem$ContentsType.bulk_buying) {
            detail.readButton.setVisibility(View.GONE);
            detail.sampleButton.setVisibility(View.GONE);
            detail.buyButton.setVisibility(View.GONE);
            if (coverGallery != null) {
                coverGallery.bindManagers(purchaseContentsManager, networkConnection, fileManager);
                coverGallery.setListCreateType(StoreContentsArrayListCreater$ListCreateType.SUB_CONTENTS);
                coverGallery.setGroupKey(item.contentsId);
                coverGallery.setAlignmentMode("ITEM_CENTER");
                coverGallery.loadIfNeeded();
                coverGallery.setVisibility(View.VISIBLE);
            }
        } else {
            // Single items hide the extra button and get the sample strip: adapter, layout, a new
            // renderer and its loaded-listener, all set before any image is requested.
            detail.extraButton.setVisibility(View.GONE);

            // 単一のコンテンツ表示時の処理

            detail.view.previewView.setAdapter(detail.previewAdapter);
            detail.applyGalleryLayout(detail.previewAdapter);
            previewRenderer
                    = new PreviewRenderer(context, fileManager);
            detail.previewRenderer = previewRenderer;
            previewRenderer.setPreviewLoadedListener(previewLoadedListener);
            // 参考サンプル画像を読み込む
            if (item.isPreviewLoading()) {
                // While the item is still fetching its preview metadata, loadPreview would return
                // early. So this listener waits for that fetch, removes itself, and then posts
                // loadPreview on the handler's thread. The id comparison ignores a notice for an
                // item this view has since stopped showing.
                item.setPreviewListener(new MGOnlineContentsListItem$PreviewLoadingListener() {
                    @Override
                    public final void onPreviewLoaded(final MGOnlineContentsListItem item) {
                        synchronized (lock) {
                            if (destroyed) {
                                return;
                            }
                        }
                        if (item.contentsId.equals(contentsId)) {
                            item.setPreviewListener(null);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (lock) {
                                        if (destroyed) {
                                            return;
                                        }
                                    }
                                    detail.loadPreview(item);
                                }
                            });
                        }
                    }
                });
            } else {
                // The preview metadata is already present, so loading starts now.
                detail.loadPreview(item);
            }
        }
        // The content area appears only after every widget has been filled.
        layout.setVisibility(View.VISIBLE);
    }

    public final void setContentsId(String contentsId) {
        // A null id or a destroyed view is ignored. The whole method holds lock; Java locks are
        // reentrant, so the nested synchronized blocks below do not deadlock.
        synchronized (lock) {
            if (contentsId == null) {
                return;
            }
            if (destroyed) {
                return;
            }
            // Repeating the current id with a detail already built does nothing. A new id rebuilds
            // ContentsDetail and binds again.
            if (this.detail == null || !contentsId.equals(this.contentsId)) {
                this.contentsId = contentsId;
                MGOnlineContentsListItem item
                        = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
                contentsLayout = (LinearLayout) findViewById(R.id.store_contents_layout);
                footerView = findViewById(R.id.store_contents_footer);
                detail = new ContentsDetail(this);
                // With no cached item, a placeholder is shown: the default cover, the three
                // secondary buttons dimmed and the loading bar visible. The item is then requested
                // by id.
                if (item == null) {
                    // アイテムがまだないので仮の表示にしてからサーバーに問い合わせる
                    final ContentsDetail loadingDetail = detail;
                    synchronized (lock) {
                        if (!destroyed) {
                            loadingDetail.bindButtons();
                            loadingDetail.coverView.setImageBitmap(CoverUtils.getDefaultCover(loadingDetail.view.context));
                            loadingDetail.disableBuyButton();
                            loadingDetail.disableReadButton();
                            loadingDetail.disableExtraButton();
                        }
                    }
                    loadingDetail.loadingBar.setVisibility(View.VISIBLE);
                    purchaseContentsManager.requestContentsListByCid(contentsId,
                            new MGTaskManager$GetContentsListConnectionListener() {
                                @Override
                                public final void onContentsListResult(int result, byte[] response, String errMsg) {
                                    synchronized (lock) {
                                        // The reply is dropped if the view was destroyed, or if a
                                        // later setContentsId replaced detail, so that a slow
                                        // reply for an old id cannot overwrite a newer binding.
                                        if (destroyed || loadingDetail != detail) {
                                            return;
                                        }
                                    }
                                    loadingDetail.loadingBar.setVisibility(View.GONE);
                                    MGOnlineContentsListItem loadedItem
                                            = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
                                    // Result 0 with the item now cached binds it. Any other
                                    // outcome shows a dialog whose dismissal goes back a screen.
                                    if (result == 0 && loadedItem != null) {
                                        bindItem(loadedItem, contentsLayout, detail);
                                    } else {
                                        // ダイアログを閉じたら戻るキーを送って前の画面に戻る
                                        final MGDialogManager.SingleBtnAlertDlgListener backListener = new MGDialogManager.SingleBtnAlertDlgListener() {
                                            @Override
                                            public final void onClick() {
                                                // A back key press, down then up, is dispatched to
                                                // the root view, which closes the screen the same
                                                // way a hardware back press would.
                                                View v = getRootView();
                                                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                                            }
                                        };
                                        // -24 opens the maintenance-mode dialog and -17 the market
                                        // dialog, both with the back listener. Any other failure
                                        // gets a generic download-failed dialog.
                                        switch (result) {
                                            case -24:
                                                MGDialogManager.showMaintenanceModeDialog(getContext(), backListener);
                                                break;
                                            case -17:
                                                MGDialogManager.showMarketDialog(getContext(), backListener);
                                                break;
                                            default:
                                                // Both OK and cancel on this dialog dispatch the
                                                // same back key pair, so the screen closes either
                                                // way.
                                                MGDialogManager.showSingleButtonDialogWithCancel(getContext(),
                                                        getContext().getString(R.string.contentslist_download_failed),
                                                        getContext().getString(R.string.ok), true, new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
                                                            @Override
                                                            public final void onClick() {
                                                                View v = getRootView();
                                                                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                                                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                                                            }

                                                            @Override
                                                            public final void onCancel() {
                                                                View v = getRootView();
                                                                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                                                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                                                            }
                                                        });
                                                break;
                                        }
                                    }
                                }
                            });
                } else {
                    // アイテムごとのビューの設定処理を呼び出す
                    bindItem(item, contentsLayout, detail);
                }
            }
        }
    }
}
