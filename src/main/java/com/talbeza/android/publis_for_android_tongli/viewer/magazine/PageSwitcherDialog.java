/*
 * Shows a window holding a Gallery of page thumbnails for the viewer and jumps to the page the
 * user taps. onCreate builds a fresh GalleryBitmapAdapter and selects the entry for the viewer's
 * current page. While the viewer is streaming, it also registers an observer that asks the adapter
 * to redraw when new data arrives. Each selection change sets selectionPending for 450 ms, and
 * taps in that window are ignored. onStop stops the loader thread, cancels pending messages,
 * unregisters the observer and empties the thumbnail cache, in that order.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.WindowUtil;

public class PageSwitcherDialog extends Dialog implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
    GalleryBitmapAdapter adapter;
    private final Context context;
    Gallery gallery;
    private DataSetObserver dataSetObserver = null;
    final PageSwicherHandler handler;
    /**
     * Message codes handled by PageSwicherHandler: 2 remaps the selection and 1 redraws.
     */
    private final int messageSelect = 2;
    private final int messageUpdate = 1;
    // Clears the pending-selection flag once the gallery has settled
    private final Runnable resetSelectionFlag = new Runnable() {
        public void run() {
            PageSwitcherDialog.this.selectionPending = false;
        }
    };
    /**
     * Gallery position saved by message 2 before it remaps the selection; -1 until then.
     */
    int selectedPosition = -1;
    /**
     * True from each selection change until resetSelectionFlag runs; item clicks are ignored
     * meanwhile.
     */
    boolean selectionPending = false;
    /**
     * Target length in pixels for a thumbnail's longer side, used to choose the power-of-two
     * scale.
     */
    final int thumbnailSize;
    /**
     * Read from preferences in onCreate. When set, every display mode maps one page per gallery
     * entry.
     */
    boolean useLandscapeScroll = false;
    final MGViewerActivity viewer;

    public PageSwitcherDialog(MGViewerActivity viewer2) {
        super(viewer2, 2131361826);
        this.handler = new PageSwicherHandler(this);
        this.viewer = viewer2;
        this.context = viewer2;
        this.thumbnailSize = this.context.getResources().getDimensionPixelSize(2131296322);
        MGDialogManager.registerDialog(this, viewer2);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtil.setFullScreen(getWindow(), true);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = 81;
        // Width 0 here; show and message 2 set the real width through updateWidth.
        lp.width = 0;
        lp.horizontalWeight = 1.0f;
        lp.verticalWeight = 1.0f;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setContentView(2130903099);
        this.gallery = (Gallery) findViewById(2131427601);
        this.useLandscapeScroll = this.viewer.getPreference().mUseLandscapeScroll;
        int mode = this.viewer.glSurface.nativeGetDisplayMode();
        this.adapter = new GalleryBitmapAdapter(this, this.context);
        // The adapter's constructor starts its loader thread, so each onCreate begins a new loader
        // that onStop ends.
        this.gallery.setAdapter(this.adapter);
        this.gallery.setSelection(this.adapter.positionForPage(MGNativeManager.getCurrentPage(), mode));
        this.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // id is the gallery position, turned into a page index before the page change.
            public void onItemClick(AdapterView parent, View view, int id, long rowId) {
                if (!PageSwitcherDialog.this.selectionPending) {
                    int mode = PageSwitcherDialog.this.viewer.glSurface.nativeGetDisplayMode();
                    PageSwitcherDialog.this.viewer.glSurface.glHandler.changePage(PageSwitcherDialog.this.adapter.pageIndexFor(id, mode), true);
                    PageSwitcherDialog.this.dismiss();
                }
            }
        });
        registerDataSetObserver();
        this.gallery.setOnItemSelectedListener(this);
    }

    /**
     * The observer exists only for streaming content. A non-null dataSetObserver marks it as
     * registered for onStop and stopObserving.
     */
    private void registerDataSetObserver() {
        if (this.viewer.isStreaming) {
            this.dataSetObserver = new DataSetObserver() {
                public void onChanged() {
                    PageSwitcherDialog.this.adapter.refreshIfIdle();
                }
            };
            this.viewer.streamingObserver.registerObserver(this.dataSetObserver);
        }
    }

    public void onDetachedFromWindow() {
        ImageViewUtil.releaseImages(this.gallery);
        super.onDetachedFromWindow();
    }

    /**
     * Restarts the 450 ms timer on each selection, so the flag clears only once selections stop.
     * If the post fails, the flag is cleared at once so clicks are not blocked.
     */
    public void onItemSelected(AdapterView parent, View view, int id, long rowId) {
        this.handler.removeCallbacks(this.resetSelectionFlag);
        this.selectionPending = true;
        if (!this.handler.postDelayed(this.resetSelectionFlag, 450)) {
            this.selectionPending = false;
        }
    }

    public void onNothingSelected(AdapterView parent) {
    }

    /**
     * stopLoader joins the loader before clearThumbnails, so a decode in progress cannot add to
     * the list after it is emptied.
     */
    protected void onStop() {
        super.onStop();
        this.adapter.stopLoader();
        this.handler.cancelAll();
        Log.i("PUBLIS", "PageView OnStop");
        if (this.dataSetObserver != null) {
            this.viewer.streamingObserver.unregisterObserver(this.dataSetObserver);
            this.dataSetObserver = null;
        }
        this.adapter.clearThumbnails();
    }

    public final void requestUpdate() {
        this.handler.send(2);
    }

    public final void startObserving() {
        registerDataSetObserver();
    }

    public final void stopObserving() {
        if (this.dataSetObserver != null) {
            this.viewer.streamingObserver.unregisterObserver(this.dataSetObserver);
            this.dataSetObserver = null;
        }
    }

    public void show() {
        super.show();
        updateWidth();
    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    /**
     * Sets the window width to the default display's current width; message 2 calls this again
     * after a display-mode change.
     */
    final void updateWidth() {
        WindowManager wm = (WindowManager) this.context.getSystemService("window");
        Display display = wm.getDefaultDisplay();
        MGDialogManager.setWindowWidth(getWindow(), display.getWidth());
    }

    /**
     * ViewSwitcher factory: each view it makes is a plain ImageView scaled with FIT_CENTER.
     */
    @Override // android.widget.ViewSwitcher.ViewFactory
    public View makeView() {
        ImageView image = new ImageView(this.context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return image;
    }
}
