/*
 * Shows one page of HTML text in a WebView inside a panel that slides and fades in and out, with
 * close, text-size and page-flip buttons. Content is found by trying candidate file names from the
 * registered generators in order, reading the file, decrypting it when the name contains .enc, and
 * loading the string into the WebView. Size and mode changes are only stored by updateSizeAndMode
 * and are applied at the next loadPage or loadFile. The activity's scrolling flag is shared
 * between views: show needs it false and sets it true when its animation ends, while hide needs it
 * true and clears it at once. Page flips hand off to the neighbouring views that the view manager
 * supplies.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class MGWebView implements View.OnClickListener
{
    /**
     * Set by updateSizeAndMode and cleared by applyLayout. While it is true, the next loadPage or
     * loadFile reapplies sizes, gravity and button images before loading.
     */
    private boolean pendingLayout = false;
    /**
     * Ordered generators that loadPageContent tries in turn. The constructor fixes the order:
     * replace the extension with .enc, then with .html, then append .enc, then append .html.
     */
    private final ArrayList fileNameGenerators = new ArrayList();
    private final Animation.AnimationListener showAnimationListener;
    private final Animation.AnimationListener hideAnimationListener;
    private final MGWebView$LoadFileNameGenerater stripExtHtmlGenerater;
    private final MGWebView$LoadFileNameGenerater stripExtEncGenerater;
    private final MGWebView$LoadFileNameGenerater stripDoubleExtHtmlGenerater;
    private final MGWebView$LoadFileNameGenerater stripDoubleExtEncGenerater;
    private final MGWebView$LoadFileNameGenerater appendHtmlGenerater;
    private final MGWebView$LoadFileNameGenerater appendEncGenerater;
    final MGViewerActivity activity;
    private final MGViewManager viewManager;
    final View rootView;
    /**
     * Starts at -1. After a successful loadPage it holds the page index plus one, and onClick
     * compares it with a neighbour's value to avoid reloading.
     */
    int currentPage;
    /**
     * True only after loadPage succeeds in mode 1 or 2. It gates the prev button in mode 1 and the
     * next button in mode 2.
     */
    private boolean canFlip;
    private int pageWidth;
    private int pageHeight;
    /**
     * Mode 2 right-aligns the text and enables next flips, and mode 1 enables prev flips. In
     * applyLayout, any mode other than 1 or 2 gives a parent-wide panel.
     */
    private int layoutMode;
    /**
     * -1 is LayoutParams MATCH_PARENT; otherwise the value is 80% of pageWidth, so a pageWidth of
     * 900 gives 720. show() slides the panel in by this distance.
     */
    private int sidePanelWidth;
    /**
     * Mirrors the size last set on this WebView. toggleTextSize switches it between NORMAL and
     * LARGEST.
     */
    private WebSettings.TextSize textSize;
    private final WebView webView;
    private final LinearLayout textLayout;
    final LinearLayout panelLayout;
    private final ImageView closeButton;
    private final ImageView settingsButton;
    private final ImageView nextButton;
    private final ImageView prevButton;

    /**
     * The context must be an MGViewerActivity or the cast throws ClassCastException. Its
     * viewManager is captured once here.
     */
    public MGWebView(Context context, View view, int mode) {
        this.showAnimationListener = new MGWebView$1(this);
        this.hideAnimationListener = new MGWebView$2(this);
        this.stripExtHtmlGenerater = new MGWebView$3(this);
        this.stripExtEncGenerater = new MGWebView$4(this);
        this.stripDoubleExtHtmlGenerater = new MGWebView$5(this);
        this.stripDoubleExtEncGenerater = new MGWebView$6(this);
        this.appendHtmlGenerater = new MGWebView$7(this);
        this.appendEncGenerater = new MGWebView$8(this);
        this.activity = (MGViewerActivity)context;
        this.viewManager = this.activity.viewManager;
        this.rootView = view;
        this.currentPage = -1;
        this.canFlip = false;
        this.fileNameGenerators.add(this.stripExtEncGenerater);
        this.fileNameGenerators.add(this.stripExtHtmlGenerater);
        this.fileNameGenerators.add(this.appendEncGenerater);
        this.fileNameGenerators.add(this.appendHtmlGenerater);
        // The page area is 90% of the screen, so a 1280x800 screen gives 1152x720. Outside mode 0,
        // the side panel is 80% of that width, which is 921.
        this.pageWidth = (int)((double)this.activity.getScreenWidth() * 0.9D);
        this.pageHeight = (int)((double)this.activity.getScreenHeight() * 0.9D);
        this.layoutMode = mode;
        if(this.layoutMode == 0) {
            this.sidePanelWidth = -1;
        } else {
            this.sidePanelWidth = (int)((double)this.pageWidth * 0.8D);
        }

        this.textSize = WebSettings.TextSize.NORMAL;
        WebView foundWebView = (WebView)this.rootView.findViewById(2131427971);
        this.webView = foundWebView;
        LinearLayout foundTextLayout = (LinearLayout)this.rootView.findViewById(2131427965);
        this.textLayout = foundTextLayout;
        LinearLayout foundPanelLayout = (LinearLayout)this.rootView.findViewById(2131427966);
        this.panelLayout = foundPanelLayout;
        // Starts GONE (8), so nothing is visible until show() runs, which requires the root view
        // not to be visible.
        this.rootView.setVisibility(8);
        this.panelLayout.setVisibility(8);
        // Mode 2 right-aligns the text layout (Gravity 5 is RIGHT); other modes left-align it (3
        // is LEFT).
        if(2 == this.layoutMode) {
            this.textLayout.setGravity(5);
        } else {
            this.textLayout.setGravity(3);
        }

        ImageView foundCloseButton = (ImageView)this.rootView.findViewById(2131427967);
        this.closeButton = foundCloseButton;
        ImageView foundSettingsButton = (ImageView)this.rootView.findViewById(2131427969);
        this.settingsButton = foundSettingsButton;
        ImageView foundNextButton = (ImageView)this.rootView.findViewById(2131427973);
        this.nextButton = foundNextButton;
        ImageView foundPrevButton = (ImageView)this.rootView.findViewById(2131427975);
        this.prevButton = foundPrevButton;
        this.closeButton.setOnClickListener(this);
        this.settingsButton.setOnClickListener(this);
        // Each mode picks its own images for the flip buttons. loadPage, loadFile and applyLayout
        // reset these images later.
        if(2 == this.layoutMode) {
            this.nextButton.setImageResource(2130837603);
        } else {
            this.nextButton.setImageResource(2130837601);
        }

        this.nextButton.setOnClickListener(this);
        if(1 == this.layoutMode) {
            this.prevButton.setImageResource(2130837605);
        } else {
            this.prevButton.setImageResource(2130837604);
        }

        this.prevButton.setOnClickListener(this);
        this.webView.setHorizontalScrollbarOverlay(false);
        this.webView.setBackgroundColor(0);
        this.webView.setBackgroundResource(2130837607);
        WebSettings webSettings = this.webView.getSettings();
        WebSettings.TextSize initialTextSize = this.textSize;
        webSettings.setTextSize(initialTextSize);
        foundTextLayout = this.textLayout;
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(this.pageWidth, this.pageHeight);
        foundTextLayout.setLayoutParams(textLayoutParams);
        foundPanelLayout = this.panelLayout;
        // The panel gets sidePanelWidth by full height, where -1 is MATCH_PARENT.
        LinearLayout.LayoutParams panelLayoutParams = new LinearLayout.LayoutParams(this.sidePanelWidth, -1);
        foundPanelLayout.setLayoutParams(panelLayoutParams);
        this.hide(false);
    }

    /**
     * Both checks must pass. The checksum is not computed when the file manager already rejects
     * the file.
     */
    private boolean canLoadFile(String fileName) {
        return this.activity.fileManager.checkFileValid(fileName) && this.activity.checkFileSum(fileName);
    }

    /**
     * Returns null when the file fails canLoadFile, when reading throws IOException (printed and
     * swallowed), or when decryption returns null. The bytes become a String in the platform's
     * default charset.
     */
    private String loadDecryptedFile(String fileName) {
        String content = null;
        if(this.canLoadFile(fileName)) {
            byte[] data = null;

            try {
                MGFileManager fileManager = this.activity.fileManager;
                data = MGFileManager.readFileBytes(fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(data != null) {
                MGNativeManager nativeManager = this.activity.nativeManager;
                data = MGNativeManager.decryptContentData(data);
                if(data != null) {
                    content = new String(data);
                }
            }
        }

        return content;
    }

    /**
     * Same as loadDecryptedFile but without decryption; used for names that do not contain .enc.
     */
    private String loadPlainFile(String fileName) {
        String content = null;
        if(this.canLoadFile(fileName)) {
            byte[] data = null;

            try {
                MGFileManager fileManager = this.activity.fileManager;
                data = MGFileManager.readFileBytes(fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(data != null) {
                content = new String(data);
            }
        }

        return content;
    }

    // Tries each candidate file name in order and returns the first content that loads.
    private String loadPageContent(String baseName) {
        // For base name page.xml the tries are page.enc, page.html, page.xml.enc and
        // page.xml.html. A base name without a dot makes the first generator throw. The result is
        // null only when every candidate fails.
        String content = null;
        Iterator iterator = this.fileNameGenerators.iterator();

        while(iterator.hasNext()) {
            String fileName = ((MGWebView$LoadFileNameGenerater)iterator.next()).generateFileName(baseName);
            // A .enc anywhere in the name selects decryption, not only a trailing one.
            if(fileName.lastIndexOf(".enc") != -1) {
                content = this.loadDecryptedFile(fileName);
            } else {
                content = this.loadPlainFile(fileName);
            }

            if(content != null) {
                break;
            }
        }

        return content;
    }

    /**
     * Rebuilds the mode-dependent layout from the values stored by updateSizeAndMode. Only modes 1
     * and 2 get the 80% panel; every other mode gets a MATCH_PARENT panel, left gravity and the
     * default button images.
     */
    private void applyLayout() {
        if(2 == this.layoutMode) {
            this.sidePanelWidth = (int)((double)this.pageWidth * 0.8D);
            this.textLayout.setGravity(5);
            this.nextButton.setImageResource(2130837603);
            this.prevButton.setImageResource(2130837604);
        } else if(1 == this.layoutMode) {
            this.sidePanelWidth = (int)((double)this.pageWidth * 0.8D);
            this.textLayout.setGravity(3);
            this.nextButton.setImageResource(2130837601);
            this.prevButton.setImageResource(2130837605);
        } else {
            this.sidePanelWidth = -1;
            this.textLayout.setGravity(3);
            this.nextButton.setImageResource(2130837601);
            this.prevButton.setImageResource(2130837604);
        }

        this.textLayout.setLayoutParams(new LinearLayout.LayoutParams(this.pageWidth, this.pageHeight));
        this.panelLayout.setLayoutParams(new LinearLayout.LayoutParams(this.sidePanelWidth, -1));
        // requestLayout makes the new LayoutParams take effect. Clearing the flag stops the layout
        // from being rebuilt on every load.
        this.rootView.requestLayout();
        this.pendingLayout = false;
    }

    /**
     * Reads the WebView's current setting, not the field. NORMAL becomes LARGEST, any other size
     * goes back to NORMAL, and the field is updated to match.
     */
    private void toggleTextSize() {
        WebSettings settings = this.webView.getSettings();
        if(WebSettings.TextSize.NORMAL == settings.getTextSize()) {
            this.textSize = WebSettings.TextSize.LARGEST;
        } else {
            this.textSize = WebSettings.TextSize.NORMAL;
        }

        WebSettings targetSettings = settings;
        WebSettings.TextSize newTextSize = this.textSize;
        targetSettings.setTextSize(newTextSize);
    }

    public final View getRootView() {
        return this.rootView;
    }

    /**
     * Loads the page index through the purchase manager's file lookup. On failure the WebView is
     * emptied, and currentPage and canFlip keep their old values.
     */
    public final void loadPage(int page) {
        boolean notLeftMode = false;
        // Any deferred size or mode change is applied first so the page renders at the new size.
        if(this.pendingLayout) {
            this.applyLayout();
        }

        String baseName = this.activity.purchaseManager3.getPageFileByType(page, 4);
        String content = this.loadPageContent(baseName);
        if(content == null) {
            this.webView.loadDataWithBaseURL("", "", "text/html", "utf-8", "");
        } else {
            // For example, page 3 stores currentPage 4. onClick subtracts 1 again when it calls
            // loadPage on a neighbour.
            this.currentPage = page + 1;
            boolean notRightMode;
            // In mode 2, notRightMode is false, so next gets its flip image and canFlip becomes
            // true. In mode 1, notLeftMode is false, so prev gets its image and canFlip becomes
            // true. In any other mode both flags stay true and canFlip becomes false.
            if(2 == this.layoutMode) {
                notRightMode = false;
            } else {
                notRightMode = true;
            }

            if(1 != this.layoutMode) {
                notLeftMode = true;
            }

            if(!notRightMode) {
                this.nextButton.setImageResource(2130837603);
            }

            if(!notLeftMode) {
                this.prevButton.setImageResource(2130837605);
            }

            this.canFlip = !notRightMode || !notLeftMode;

            // The old rendering is cleared and the view scrolled to the top, so the new page does
            // not open at the previous scroll offset.
            this.webView.clearView();
            this.webView.scrollTo(0, 0);
            this.webView.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
        }
    }

    /**
     * Only stores the new 90% size and the mode; nothing changes on screen until the next load.
     * For example, width 1000 gives pageWidth 900 and, in modes 1 and 2, a 720-wide panel.
     */
    public final void updateSizeAndMode(int width, int height, int mode) {
        this.pageWidth = (int)((double)width * 0.9D);
        this.pageHeight = (int)((double)height * 0.9D);
        this.layoutMode = mode;
        this.pendingLayout = true;
    }

    /**
     * Loads content for a direct base name without touching currentPage. In modes 1 and 2 it
     * restores the default flip image and disables flipping; in other modes canFlip keeps its old
     * value.
     */
    public final void loadFile(String baseName) {
        if(this.pendingLayout) {
            this.applyLayout();
        }

        if(2 == this.layoutMode) {
            this.nextButton.setImageResource(2130837601);
            this.canFlip = false;
        } else if(1 == this.layoutMode) {
            this.prevButton.setImageResource(2130837604);
            this.canFlip = false;
        }

        String content = this.loadPageContent(baseName);
        if(content == null) {
            this.webView.loadDataWithBaseURL("", "", "text/html", "utf-8", "");
        } else {
            this.webView.clearView();
            this.webView.scrollTo(0, 0);
            this.webView.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
        }
    }

    public final void hide(boolean animate) {
        // Acts only when the root view is VISIBLE (0) and activity.scrolling is true, which is set
        // when a show animation ends.
        if(this.rootView.getVisibility() == 0 && (this.activity.scrolling || this.rootView.getVisibility() != 0)) {
            if(animate) {
                // The animated path fades the panel out over 500 ms, and the hide listener sets
                // both views GONE at the end. fillAfter keeps the panel transparent until then.
                AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
                animation.setDuration(500L);
                animation.setFillAfter(true);
                Animation.AnimationListener listener = this.hideAnimationListener;
                animation.setAnimationListener(listener);
                LinearLayout panel = this.panelLayout;
                panel.startAnimation(animation);
            } else {
                // The non-animated path hides both views at once and asks the GL surface for a new
                // frame.
                this.rootView.setVisibility(8);
                this.panelLayout.setVisibility(8);
                this.activity.glSurface.requestRender();
            }

            // Cleared immediately, not when the fade ends, so a show() that follows right away can
            // pass its check.
            this.activity.scrolling = false;
        }

    }

    /**
     * Passes key-down events to the root view and always reports them as handled.
     */
    public final boolean forwardKeyDown(int keyCode, KeyEvent event) {
        this.rootView.onKeyDown(keyCode, event);
        return true;
    }

    public final void show() {
        // Acts only when activity.scrolling is false and the root view is not VISIBLE. It makes
        // both views visible, then slides and fades the panel in over 500 ms.
        if(!this.activity.scrolling && (this.activity.scrolling || this.rootView.getVisibility() != 0)) {
            this.rootView.setVisibility(0);
            this.panelLayout.setVisibility(0);
            TranslateAnimation translateAnimation;
            // Mode 2 slides in from the left by sidePanelWidth, and mode 1 slides in from the
            // right. Other modes slide in from -pageWidth because their panel width is -1.
            if(2 == this.layoutMode) {
                int fromX = -this.sidePanelWidth;
                translateAnimation = new TranslateAnimation((float)fromX, 0.0F, 0.0F, 0.0F);
            } else if(1 == this.layoutMode) {
                int fromX = this.sidePanelWidth;
                translateAnimation = new TranslateAnimation((float)fromX, 0.0F, 0.0F, 0.0F);
            } else {
                translateAnimation = new TranslateAnimation((float)(-this.pageWidth), 0.0F, 0.0F, 0.0F);
            }

            // true makes both animations share the set's interpolator. The listener sets
            // activity.scrolling to true at the end, which lets hide() act.
            AnimationSet animationSet = new AnimationSet(true);
            translateAnimation.setDuration(500L);
            animationSet.addAnimation(translateAnimation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimation.setDuration(500L);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setFillAfter(true);
            Animation.AnimationListener listener = this.showAnimationListener;
            animationSet.setAnimationListener(listener);
            LinearLayout panel = this.panelLayout;
            panel.startAnimation(animationSet);
        }

    }

    // The back key closes the view; the menu key is swallowed.
    public final boolean handleKeyUp(int keyCode, KeyEvent event) {
        // Keys other than these two go to the root view. The method always returns true, so every
        // key-up is consumed.
        if(4 == keyCode) {
            this.hide(true);
        } else if(82 != keyCode) {
            this.rootView.onKeyUp(keyCode, event);
        }

        return true;
    }

    /**
     * View.isShown is true only when this view and all its ancestors are visible.
     */
    public final boolean isViewShown() {
        return this.rootView.isShown();
    }

    public final WebSettings.TextSize getTextSize() {
        return this.textSize;
    }

    @Override
    public void onClick(View clicked) {
        // Close hides this view with animation. Settings toggles the text size on the next and
        // previous views from the view manager, not on this view.
        ImageView button = this.closeButton;
        if(clicked == button) {
            this.hide(true);
        } else {
            button = this.settingsButton;
            if(clicked == button) {
                this.viewManager.getNextWebView().toggleTextSize();
                this.viewManager.getPrevWebView().toggleTextSize();
            } else {
                button = this.prevButton;
                if(clicked == button) {
                    // Prev works only in mode 1 after a successful loadPage. From currentPage 5
                    // the target is 4; if the previous view is not already on 4, it loads index 3,
                    // which sets its currentPage to 4.
                    if(1 == this.layoutMode && this.canFlip) {
                        int targetPage = this.currentPage + -1;
                        MGWebView prevView = this.viewManager.getPrevWebView();
                        int prevPage = prevView.currentPage;
                        if(targetPage != prevPage) {
                            MGWebView pageView = this.viewManager.getPrevWebView();
                            int pageIndex = targetPage - 1;
                            pageView.loadPage(pageIndex);
                        }

                        // hide must run before show because it clears activity.scrolling, which
                        // show requires to be false.
                        this.hide(true);
                        this.viewManager.getPrevWebView().show();
                    }
                } else {
                    button = this.nextButton;
                    // Next mirrors prev for mode 2. From currentPage 5, the next view loads index
                    // 5 to show page 6, unless it already holds page 6.
                    if(clicked == button && 2 == this.layoutMode && this.canFlip) {
                        int targetPage = this.currentPage + 1;
                        MGWebView nextView = this.viewManager.getNextWebView();
                        int nextPage = nextView.currentPage;
                        if(targetPage != nextPage) {
                            MGWebView pageView = this.viewManager.getNextWebView();
                            int pageIndex = targetPage - 1;
                            pageView.loadPage(pageIndex);
                        }

                        this.hide(true);
                        this.viewManager.getNextWebView().show();
                    }
                }
            }
        }
    }
}
