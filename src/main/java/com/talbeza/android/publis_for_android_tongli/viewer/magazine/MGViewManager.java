/*
 * Owns the overlay views stacked over the magazine viewer's GL surface and passes the activity's
 * events on to them. init must run first: it inflates and adds the menu, slide-control and two
 * text-page overlays and creates the option menu and the layer view, and most other methods use
 * those fields without a check. Only the ViewMenu is made lazily, by getViewMenu; callers that
 * merely forward to it check for null instead of creating it. Touch gestures reach the layer view
 * only in view mode 0.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;

/**
 * 雑誌ビューアのGL画面の上に重ねる部品(上下メニュー、レイヤ、テキストページ、スライド操作、
 * オプションメニュー)をまとめて扱う。
 */
public class MGViewManager {
    final MGViewerActivity activity;
    final MGPurchaseContentsManager purchaseManager;
    /** Built on first use, once the content is open: it reads the content's title and pages. */
    ViewMenu viewMenu = null;
    View viewMenuRoot = null;
    ViewerOptionMenu optionMenu;
    MGLayerView layerView;
    MGWebView prevWebView;
    MGWebView nextWebView;
    MGSlideControlView slideControl;
    int viewWidth;
    int viewHeight;

    public MGViewManager(MGViewerActivity activity, MGPurchaseContentsManager purchaseManager) {
        this.activity = activity;
        this.purchaseManager = purchaseManager;
    }

    /**
     * Each overlay is added at full size on top of what the activity already shows, so later calls
     * stack above earlier ones.
     */
    private View addOverlay(int layoutId) {
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * The order sets the stacking: the menu goes in first and the two text pages last, so the text
     * pages draw over the menu; viewMenuRoot must exist before getViewMenu runs.
     */
    public final void init() {
        optionMenu = new ViewerOptionMenu(activity);
        layerView = new MGLayerView(activity, purchaseManager);
        viewMenuRoot = addOverlay(R.layout.mg_viewer_menu);
        slideControl = new MGSlideControlView(activity, addOverlay(R.layout.mg_slide_control));
        // The last argument, 1 or 2, is passed again by setViewSize for the same view and keeps
        // the previous and next text pages apart.
        prevWebView = new MGWebView(activity, addOverlay(R.layout.mg_text_page), 1);
        nextWebView = new MGWebView(activity, addOverlay(R.layout.mg_text_page), 2);
    }

    public final ViewMenu getViewMenu() {
        // Called before init, this would build the menu on a null viewMenuRoot.
        if (viewMenu == null) {
            viewMenu = new ViewMenu(activity, viewMenuRoot);
        }
        return viewMenu;
    }

    public final MGLayerView getLayerView() {
        return layerView;
    }

    public final boolean hasLayerView() {
        return layerView != null;
    }

    public final MGSlideControlView getLinkListView() {
        return slideControl;
    }

    public final MGWebView getPrevWebView() {
        return prevWebView;
    }

    public final MGWebView getNextWebView() {
        return nextWebView;
    }

    public final void showMenu() {
        getViewMenu().showMenu();
    }

    public final void hideMenu() {
        // Does not create the menu just to hide it.
        if (viewMenu != null) {
            viewMenu.hideMenu();
        }
    }

    public final void hideMenus() {
        hideMenu();
        hideLinkList();
    }

    public final void showLinkList() {
        slideControl.showControls(true);
    }

    public final void hideLinkList() {
        // The null check lets hideMenus and onStop run before init.
        if (slideControl != null && slideControl.isControlsVisible()) {
            slideControl.hideControls(true);
        }
    }

    /** 8 (View.GONE) leaves the wide view and closes the overlays; 21 opens the slide controls. */
    public final void setVisibleMode(int mode) {
        // Any other mode changes nothing here; mode 0 (View.VISIBLE) or 4 leaves the overlays as
        // they are.
        if (View.GONE == mode) {
            hideMenus();
        } else if (21 == mode) {
            showLinkList();
        }
    }

    public final void onFirstPage() {
        showMenu();
    }

    public final void setPage(int page) {
        if (viewMenu != null) {
            viewMenu.setCurrentPage(page);
        }
        // layerView is used without a check, so setPage needs init to have run.
        layerView.loadPage(page);
    }

    public final void refresh() {
        layerView.reset();
    }

    public final void onPageMoved() {
        hideMenus();
    }

    public final void onMultiTouchStart() {
        hideMenu();
    }

    /** 1 while a page is loading, 2 once it is drawn. */
    public final void setLoadingState(int state) {
        if (viewMenu != null) {
            // Any state other than 1 hides the progress bar; 0 and 2 both give GONE.
            viewMenu.loadingProgressBar.setVisibility(1 == state ? View.VISIBLE : View.GONE);
        }
    }

    public final void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // Both text pages get the new size, each with its own mode number.
        prevWebView.updateSizeAndMode(width, height, 1);
        nextWebView.updateSizeAndMode(width, height, 2);
    }

    public final boolean onSingleTapConfirmed(MotionEvent event, int viewMode) {
        // In any mode but 0 the && skips the layer and returns false, so the gesture is left to
        // the caller.
        return 0 == viewMode && layerView.onClick(event);
    }

    public final boolean onDoubleTap(MotionEvent event, int viewMode) {
        return 0 == viewMode && layerView.onDoubleTap(event);
    }

    public final boolean onLongPress(MotionEvent event, int viewMode) {
        return 0 == viewMode && layerView.onLongTap(event);
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before the menu exists, key events are reported as unhandled.
        return viewMenu != null && viewMenu.onKeyDown(keyCode, event);
    }

    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return viewMenu != null && viewMenu.onKeyUp(keyCode, event);
    }

    /** Any touch keeps a shown menu up for another full delay. */
    public final void onUserInteraction() {
        // Removing first keeps a single pending hide: touches at 0 s and 3 s hide the menu at 8 s,
        // not 5 s.
        if (viewMenu != null && viewMenu.isMenuShown()) {
            viewMenu.uiHandler.removeCallbacks(viewMenu.hideMenuRunnable);
            viewMenu.uiHandler.postDelayed(viewMenu.hideMenuRunnable, 5000L);
        }
    }

    public final boolean onCreateOptionsMenu(Menu menu) {
        return optionMenu.inflateMenu(menu);
    }

    public final boolean onPrepareOptionsMenu(Menu menu) {
        return optionMenu.prepareMenu(menu);
    }

    public final boolean onOptionsItemSelected(MenuItem item) {
        return optionMenu.handleOptionItem(item);
    }

    public final void onResume() {
        if (viewMenu != null) {
            viewMenu.onResume();
        }
    }

    public final void onPause() {
        if (viewMenu != null) {
            viewMenu.onPause();
        }
    }

    /**
     * Leaving the screen closes the menus so they are not still open when it comes back.
     */
    public final void onStop() {
        hideMenus();
    }
}
