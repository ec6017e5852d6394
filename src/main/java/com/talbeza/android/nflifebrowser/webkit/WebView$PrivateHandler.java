/*
 * Dispatches messages sent to the WebView's private handler by switching on msg.what and acting on
 * the owning WebView's fields and methods. All messages are dropped once that view's mWebViewCore
 * is null. Several cases advance state shared with touch handling (mTouchMode, mPreventDefault,
 * mDeferTouchMode) as timers fire and as the core answers forwarded touch events. Other cases
 * apply newly drawn content and its zoom, update the edit text field, manage the plugin
 * full-screen holder, store credentials and scroll to requested rectangles. Unknown codes go to
 * Handler's default handling.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

    class WebView$PrivateHandler extends Handler {

        /**
         * Handler's no-argument constructor binds to the Looper of the thread that creates this
         * handler, so every case below runs on that thread.
         */
        WebView$PrivateHandler(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void handleMessage(Message msg) {
            // don't do any work if we've shutdown
            if (webView.mWebViewCore != null) {
                // Cases 104 and 8 fall through to the case after them on purpose; every other case
                // ends in a break.
                switch (msg.what) {
                    case 102:
                        // Passes arg1, arg2 and the Boolean carried in msg.obj straight to
                        // setContentScrollBy.
                        webView.setContentScrollBy(msg.arg1, msg.arg2, (Boolean) msg.obj);
                        break;

                    case 104:
                        // A pending user scroll cancels this one request: the flag is cleared and
                        // nothing scrolls. Otherwise control falls into case 101.
                        if (webView.mUserScroll) {
                            webView.mUserScroll = false;
                            break;
                        }
                        // fall through

                    case 101:
                        // Only when setContentScrollTo reports a change is the user-scroll flag
                        // cleared and the new position (arg1, arg2) sent to the core as message
                        // 131.
                        if (webView.setContentScrollTo(msg.arg1, msg.arg2)) {
                            webView.mUserScroll = false;
                            webView.mWebViewCore.sendMessage(
                                    131, msg.arg1, msg.arg2);
                        }
                        break;

                    case 103:
                        // jni has posted the parameters to do spawn scroll to
                        webView.spawnContentScrollTo(msg.arg1, msg.arg2);
                        break;

                    case 3:
                        // switch to short press
                        if (webView.mTouchMode == 1) {
                            if (webView.mPreventDefault != 3) {
                                webView.mTouchMode = 4;
                                webView.updateSelection();
                            } else {
                                webView.mTouchMode = 5;
                            }
                        } else if (webView.mTouchMode == 6) {
                            webView.mTouchMode = 7;
                        }
                        break;

                    case 4:
                        // switch to long press
                        if (!webView.inFullScreenMode() && !webView.mDeferTouchProcess) {
                            if (webView.mPreventDefault != 3) {
                                webView.mTouchMode = 7;
                                webView.performLongClick();
                                webView.rebuildWebTextView();
                            }
                        } else {
                            // send to WebCore
                            WebViewCore.TouchEventData ted =
                                    new WebViewCore.TouchEventData();
                            ted.mAction = 256;
                            ted.mIds = new int[1];
                            ted.mIds[0] = 0;
                            ted.mPoints = new Point[1];
                            // The content point is the last touch plus the current scroll, then
                            // converted; e.g. a touch at x 40 with mScrollX 100 becomes
                            // viewToContentX(140).
                            ted.mPoints[0] = new Point(
                                    webView.viewToContentX((int) webView.mLastTouchX + webView.mScrollX),
                                    webView.viewToContentY((int) webView.mLastTouchY + webView.mScrollY));
                            ted.mPointsInView = new Point[1];
                            ted.mPointsInView[0] = new Point();
                            ted.mMetaState = 0;
                            // Only a deferred event gets its view-space point filled in; otherwise
                            // mPointsInView[0] stays at (0, 0).
                            ted.mReprocess = webView.mDeferTouchProcess;
                            if (webView.mDeferTouchProcess) {
                                // report the last touch point in view coordinates
                                ted.mPointsInView[0].set(
                                        Math.round(webView.mLastTouchX), Math.round(webView.mLastTouchY));
                            }
                            // Action 256 is also one of the action values that case 115 handles
                            // when the core hands an event back.
                            webView.mWebViewCore.sendMessage(141, ted);
                        }
                        break;
                    case 5:
                        webView.doShortPress();
                        break;

                    case 105: {
                            // called for new content
                            final WebViewCore.DrawData draw = (WebViewCore.DrawData) msg.obj;
                            final WebSettings settings = webView.mWebViewCore.getSettings();
                            final WebViewCore.ViewState viewState = draw.mViewState;
                            boolean isPictureAfterFirstLayout = viewState != null;

                            webView.setBaseLayer(draw.mBaseLayer, draw.mInvalRegion,
                                    webView.getSettings().getShowVisualIndicator(),
                                    isPictureAfterFirstLayout);

                            final Point viewSize = draw.mViewSize;
                            boolean useWideViewport = settings.getUseWideViewPort();
                            final int viewportWidth = webView.getViewWidth();
                            if (isPictureAfterFirstLayout) {
                                webView.updateZoomRange(viewState, viewSize.x, draw.mMinPrefWidth, true);

                                if (!webView.mDrawHistory) {
                                    webView.mInZoomOverview = false;
                                    // Scale choice order: a positive mInitialScaleInPercent wins,
                                    // then a positive scale saved in the view state, then the
                                    // overview or text-wrap scale. E.g. mInitialScaleInPercent 150
                                    // gives 1.5, with true as the second argument only when
                                    // mTextWrapScale times 100 is not 150.
                                    if (webView.mInitialScaleInPercent > 0) {
                                        // if mInitialScaleInPercent is set, honor that
                                        // setting
                                        webView.setNewZoomScale(webView.mInitialScaleInPercent / 100.0f,
                                                webView.mInitialScaleInPercent != webView.mTextWrapScale * 100 ?
                                                true : false, false);
                                    } else if (viewState.mViewScale > 0) {
                                        webView.mTextWrapScale = viewState.mTextWrapScale;
                                        webView.setNewZoomScale(viewState.mViewScale, false, false);
                                    } else {
                                        // Overview mode needs both the wide-viewport and
                                        // load-with-overview settings. It then fits 800 content
                                        // pixels into the view, e.g. 480 / 800 = 0.6; otherwise
                                        // the state's text-wrap scale is used.
                                        webView.mInZoomOverview =
                                                useWideViewport &&
                                                settings.getLoadWithOverviewMode();
                                        float newZoomScale;
                                        if (webView.mInZoomOverview) {
                                            newZoomScale = (float) viewportWidth /
                                                800.0f;
                                        } else {
                                            newZoomScale = viewState.mTextWrapScale;
                                        }
                                        // True only when the new scale differs from mTextWrapScale
                                        // by at least MINIMUM_SCALE_INCREMENT.
                                        boolean reflowWorked = (Math.abs(newZoomScale - webView.mTextWrapScale) <
                                            WebView.MINIMUM_SCALE_INCREMENT) ? false: true;
                                        webView.setNewZoomScale(newZoomScale, reflowWorked,
                                                false);

                                    }
                                    // The saved scroll position is applied after the zoom scale
                                    // has been set, and any text entry is then cleared.
                                    webView.setContentScrollTo(viewState.mScrollX, viewState.mScrollY);
                                    webView.clearTextEntry(false);
                                    if (webView.getSettings().getBuiltInZoomControls()) {
                                        webView.updateZoomButtonsEnabled();
                                    }
                                }
                            }
                            webView.mContentBackgroundColor = draw.mContentBackgroundColor;
                            webView.mContentIsHorizontal = draw.mIsHorizontal;

                            // True when the laid-out view size equals the width and height last
                            // sent, e.g. 480x800 both times; the result is passed on to
                            // recordNewContentSize.
                            boolean reorderWorked = viewSize.x == webView.mLastWidthSent && viewSize.y == webView.mLastHeightSent;
                            webView.recordNewContentSize(draw.mContentRect, false, reorderWorked);
                            webView.invalidateContentRect(draw.mInvalRegion.getBounds());
                            // capturePicture runs only when a picture listener is registered.
                            if (webView.mPictureListener != null) {
                                webView.mPictureListener.onNewPicture(webView, webView.capturePicture());
                            }
                            // In diagonal mode, the overview width is the larger of the view width
                            // in unscaled pixels and the minimum preferred width, capped at
                            // sMaxViewportWidth; e.g. 480 / 1.5 = 320 against 980 gives 980.
                            // Otherwise, getUseMinPrefWidth either takes mMinPrefWidth as is or
                            // also weighs the view size width under the same cap.
                            if (useWideViewport) {
                                if (webView.mDiagonalMode)
                                    webView.mZoomOverviewWidth = Math.min(WebView.sMaxViewportWidth,
                                            Math.max((int) ((float)viewportWidth / webView.mDefaultScale), draw.mMinPrefWidth));
                                else
                                    webView.mZoomOverviewWidth = settings.getUseMinPrefWidth()
                                        ? draw.mMinPrefWidth
                                        : Math.min(WebView.sMaxViewportWidth,
                                            Math.max((int) ((float)viewportWidth / webView.mDefaultScale),
                                                    Math.max(draw.mMinPrefWidth, draw.mViewSize.x)));
                            }

                            // Set the min zoom scale to the available viewport.
                            if (!webView.mMinZoomScaleFixed) {
                                // E.g. a viewportWidth of 480 over an overview width of 980 gives
                                // a minimum zoom of about 0.49. A fixed minimum is left alone.
                                webView.mMinZoomScale = (float) viewportWidth / webView.mZoomOverviewWidth;
                            }

                            if (!webView.mDrawHistory) {
                                // Refits the overview when the view width in content pixels
                                // (viewportWidth times mInvActualScale) is off by more than one
                                // pixel. E.g. 480 × 2 = 960 against 980 rezooms to 480 / 980.
                                if (webView.mInZoomOverview
                                        && Math.abs(viewportWidth * webView.mInvActualScale
                                                - webView.mZoomOverviewWidth) > 1.0f) {
                                    webView.setNewZoomScale((float) viewportWidth /
                                            webView.mZoomOverviewWidth,
                                            Math.abs(webView.mActualScale - webView.mTextWrapScale) <
                                                WebView.MINIMUM_SCALE_INCREMENT, false);
                                }
                            }

                            // The flag is only raised here, never cleared, and only while a text
                            // field is being edited.
                            if (draw.mFocusSizeChanged && webView.inEditingMode())
                                webView.mFocusSizeChanged = true;

                            if (isPictureAfterFirstLayout) {
                                // Views under mViewManager are told they may draw only after a
                                // first-layout picture.
                                webView.mViewManager.postReadyToDrawAll();
                            }
                        }
                        break;

                    case 109: {
                            final WebViewCore.ViewState restoreState = (WebViewCore.ViewState) msg.obj;
                            // Updates only the zoom range from the restored view state, passing
                            // false where case 105 passes true; scale and scroll are left alone.
                            webView.updateZoomRange(restoreState, webView.getViewWidth(), restoreState.mScrollX, false);
                        }
                        break;

                    case 115: {
                            // WebCore's answer to a forwarded touch event
                            if (webView.inFullScreenMode()) {
                                break;
                            }
                            // With no event object, arg1 is an action and arg2 selects the
                            // outcome. Action 0 moves mPreventDefault from 1 to 3 when arg2 is 1,
                            // else to 2. Action 2 moves it from 2 to 3 or 0. Any other pairing
                            // leaves it unchanged.
                            if (msg.obj == null) {
                                if (msg.arg1 == 0 && webView.mPreventDefault == 1) {
                                    webView.mPreventDefault = msg.arg2 == 1 ? 3 : 2;
                                } else if (msg.arg1 == 2 && webView.mPreventDefault == 2) {
                                    webView.mPreventDefault = msg.arg2 == 1 ? 3 : 0;
                                }
                            } else if (msg.arg2 == 0) {
                                final WebViewCore.TouchEventData ted = (WebViewCore.TouchEventData) msg.obj;
                                switch (ted.mAction) {
                                    case 0:
                                        webView.mLastDeferTouchX = ted.mPointsInView[0].x;
                                        webView.mLastDeferTouchY = ted.mPointsInView[0].y;
                                        webView.mDeferTouchMode = 1;
                                        break;
                                    case 1:
                                    case 3:
                                        // Leaving drag mode 3 makes the same resume calls as case
                                        // 7.
                                        if (webView.mDeferTouchMode == 3) {
                                            WebViewCore.resumePriority();
                                            WebViewCore.resumeUpdatePicture(webView.mWebViewCore);
                                        }
                                        webView.mDeferTouchMode = 7;
                                        break;
                                    case 2: {
                                            // The first move enters mode 3, records its start
                                            // point and calls startDrag; later moves only drag.
                                            if (webView.mDeferTouchMode != 3) {
                                                webView.mDeferTouchMode = 3;
                                                webView.mLastDeferTouchX = ted.mPointsInView[0].x;
                                                webView.mLastDeferTouchY = ted.mPointsInView[0].y;
                                                webView.startDrag();
                                            }
                                            // The delta is the pinned new scroll minus the current
                                            // scroll. E.g. mScrollX 100, last x 50 and new x 40
                                            // target 110, so deltaX is 10 if 110 is within range.
                                            int deltaX = webView.pinLocX((int) (webView.mScrollX
                                                    + webView.mLastDeferTouchX - ted.mPointsInView[0].x))
                                                    - webView.mScrollX;
                                            int deltaY = webView.pinLocY((int) (webView.mScrollY
                                                    + webView.mLastDeferTouchY - ted.mPointsInView[0].y))
                                                    - webView.mScrollY;
                                            webView.doDrag(deltaX, deltaY);
                                            // The last point advances only on an axis that
                                            // actually moved. Travel on an axis that is pinned
                                            // keeps accumulating from the older point.
                                            if (deltaX != 0) {
                                                webView.mLastDeferTouchX = ted.mPointsInView[0].x;
                                            }
                                            if (deltaY != 0) {
                                                webView.mLastDeferTouchY = ted.mPointsInView[0].y;
                                            }
                                        }
                                        break;
                                    case 256: {
                                            // long press
                                            WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                                            // A long click fires only when the hit test returns a
                                            // type other than 0; the deferred mode ends to 7
                                            // either way.
                                            if (hitTestResult != null && hitTestResult.mType != 0) {
                                                webView.performLongClick();
                                                webView.rebuildWebTextView();
                                            }
                                            webView.mDeferTouchMode = 7;
                                        }
                                        break;
                                    case 512:
                                        // double tap
                                        webView.mLastTouchX = ted.mPointsInView[0].x;
                                        webView.mLastTouchY = ted.mPointsInView[0].y;
                                        webView.doDoubleTap();
                                        webView.mDeferTouchMode = 7;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;

                    case 107:
                        webView.nativeCreate(msg.arg1);
                        break;

                    case 108:
                        // Make sure that the textfield is currently focused and
                        // editable.
                        if (webView.inEditingMode() && webView.mWebTextView.isSameTextField(msg.arg1)) {
                            if (msg.getData().getBoolean("password")) {
                                Editable text = webView.mWebTextView.getText();
                                int start = Selection.getSelectionStart(text);
                                int end = Selection.getSelectionEnd(text);
                                webView.mWebTextView.setInPassword(true);
                                // Restore the selection, which may have been
                                // ruined by setInPassword.
                                Selection.setSelection(webView.mWebTextView.getText(), start, end);
                            } else if (msg.arg2 == webView.mTextGeneration) {
                                // Text is replaced only when arg2 equals mTextGeneration, so a
                                // reply built for another text generation is ignored.
                                webView.mWebTextView.setTextAndKeepSelection(
                                        (String)msg.obj);
                            }
                        }
                        break;

                    // Carries the autocomplete adapter built for the text field
                    // identified by arg1.
                    case 6: {
                            WebTextView.AutoCompleteAdapter adapter =
                                (WebTextView.AutoCompleteAdapter) msg.obj;
                            // The adapter is dropped if mWebTextView is no longer the field named
                            // by arg1.
                            if (webView.mWebTextView.isSameTextField(msg.arg1)) {
                                webView.mWebTextView.setAdapterCustom(adapter);
                            }
                        }
                        break;

                    case 7:
                        WebViewCore.resumePriority();
                        WebViewCore.resumeUpdatePicture(webView.mWebViewCore);
                        break;

                    case 8: {
                            // Marks the drag as held motionless and redraws, then falls into case
                            // 9 to start the scroll bar loop.
                            webView.mHeldMotionless = 2;
                            webView.invalidate();
                            // fall through
                        }
                    case 9:
                        // keep the scroll bars awake while a drag is held motionless
                        if (webView.mTouchMode == 3
                                && webView.mHeldMotionless == 2) {
                            // Case 9 posts itself again after the scroll default delay, so the
                            // loop ends the first time mTouchMode leaves 3 or mHeldMotionless
                            // leaves 2.
                            webView.awakenScrollBars(ViewConfiguration
                                    .getScrollDefaultDelay(), false);
                            webView.mPrivateHandler.sendMessageDelayed(webView.mPrivateHandler
                                    .obtainMessage(9),
                                    ViewConfiguration.getScrollDefaultDelay());
                        }
                        break;

                    case 10:
                        // Uses the same state pairs as the null-object branch of case 115. The
                        // core touch is cancelled only for action 0 in state 1 or action 2 in
                        // state 2, at the last touch point in content coordinates.
                        if (msg.arg1 == 0 && webView.mPreventDefault == 1
                                || msg.arg1 == 2 && webView.mPreventDefault == 2) {
                            webView.cancelWebCoreTouchEvent(
                                    webView.viewToContentX((int) webView.mLastTouchX + webView.mScrollX),
                                    webView.viewToContentY((int) webView.mLastTouchY + webView.mScrollY),
                                    true);
                        }
                        break;

                    case 106:
                        webView.selectionDone();
                        if (webView.inEditingMode() && webView.nativeCursorIsTextInput()) {
                            webView.mWebTextView.bringIntoView();
                            webView.rebuildWebTextView();
                        }
                        break;

                    case 116:
                        webView.mForwardTouchEvents = (msg.arg1 != 0);
                        break;

                    case 117: {
                            Rect r = (Rect)msg.obj;
                            // A null rectangle redraws the whole view; otherwise only the given
                            // bounds are redrawn.
                            if (r == null) {
                                webView.invalidate();
                            } else {
                                webView.viewInvalidate(r.left, r.top, r.right, r.bottom);
                            }
                        }
                        break;

                    case 128:
                        webView.displaySoftKeyboard(true);
                        webView.updateTextSelectionFromMessage(msg.arg1, msg.arg2,
                                (WebViewCore.TextSelectionData) msg.obj);
                        break;

                    case 130:
                        webView.mContentViewportData = (WebView.ViewportData) msg.obj;
                        break;

                    case 120: {
                            View view = (View) msg.obj;
                            int orientation = msg.arg1;

                            // An existing holder is dismissed before a new one replaces it, so at
                            // most one holder is referenced.
                            if (webView.mFullScreenHolder != null) {
                                Log.w("webview",
                                        "Should not have another full screen.");
                                webView.mFullScreenHolder.dismiss();
                            }
                            webView.mFullScreenHolder = new PluginFullScreenHolder(
                                    webView,
                                    orientation);
                            webView.mFullScreenHolder.setContentView(view);
                            // The holder cannot be cancelled by the back key or by outside
                            // touches. It goes away through case 121 or a later case 120.
                            webView.mFullScreenHolder.setCancelable(false);
                            webView.mFullScreenHolder.setCanceledOnTouchOutside(false);
                            webView.mFullScreenHolder.show();
                        }
                        break;

                    case 121: {
                            if (webView.inFullScreenMode()) {
                                webView.mFullScreenHolder.dismiss();
                                webView.mFullScreenHolder = null;
                            }
                        }
                        break;

                    case 122: {
                            if (webView.inEditingMode()) {
                                webView.nativeClearCursor();
                                webView.rebuildWebTextView();
                            }
                        }
                        break;

                    case 1:
                        // store the credentials for the host, then notify
                        webView.mDatabase.setUsernamePassword(msg.getData().getString("host"),
                                msg.getData().getString("username"),
                                msg.getData().getString("password"));
                        ((Message) msg.obj).sendToTarget();
                        break;

                    case 2:
                        // forget the credentials for the host, then notify
                        webView.mDatabase.setUsernamePassword(msg.getData().getString("host"), null, null);
                        ((Message) msg.obj).sendToTarget();
                        break;

                    case 110:
                        webView.navHandledKey(msg.arg1, 1, false, 0L);
                        break;

                    case 111:
                        webView.clearTextEntry(false);
                        break;

                    case 112:
                        webView.rebuildWebTextView();
                        webView.updateTextSelectionFromMessage(msg.arg1, msg.arg2,
                                (WebViewCore.TextSelectionData) msg.obj);
                        break;

                    case 113: {
                            // scroll so that the requested rect is shown
                            WebViewCore.ShowRectData data = (WebViewCore.ShowRectData) msg.obj;
                            // x starts at mScrollX and the mScrollX terms cancel, so x ends up as
                            // an absolute scroll. A rectangle narrower than the view is centred;
                            // e.g. left 300, width 100 and view 480 give 300 + 50 - 240 = 110.
                            int x = webView.mScrollX;
                            int left = webView.contentToViewX(data.mLeft);
                            int width = webView.contentToViewDimension(data.mWidth);
                            int maxWidth = webView.contentToViewDimension(data.mContentWidth);
                            int viewWidth = webView.getViewWidth();
                            if (width < viewWidth) {
                                // center align
                                x += left + width / 2 - webView.mScrollX - viewWidth / 2;
                            } else {
                                // A wider rectangle puts the point at mXPercentInDoc of its width
                                // at mXPercentInView of the view.
                                x += (int) (left + width * data.mXPercentInDoc
                                        - webView.mScrollX - data.mXPercentInView * viewWidth);
                            }
                            // Clamps x to [0, maxWidth - viewWidth]. With maxWidth 500, the 110
                            // above becomes min(500, 590) - 480 = 20; content narrower than the
                            // view gives 0.
                            x = Math.max(0, Math.min(maxWidth, x + viewWidth) - viewWidth);

                            int top = webView.contentToViewY(data.mTop);
                            int height = webView.contentToViewDimension(data.mHeight);
                            int maxHeight = webView.contentToViewDimension(data.mContentHeight);
                            int viewHeight = webView.getViewHeight();
                            // Vertical placement always uses the percentages, with no centring
                            // branch as for x.
                            int y = (int) (top + height * data.mYPercentInDoc
                                    - data.mYPercentInView * viewHeight);
                            y = Math.max(0, Math.min(maxHeight, y + viewHeight) - viewHeight);
                            // keep the content below the visible title bar
                            y = Math.max(0, y - webView.getVisibleTitleHeight());
                            webView.scrollTo(x, y);
                        }
                        break;

                    case 114:
                        // Clears both press flags before the long click.
                        webView.mGotCenterDown = false;
                        webView.mTrackballDown = false;
                        webView.performLongClick();
                        break;

                    case 118:
                        // arg1 of 0 hides the keyboard; any other value shows it.
                        if (msg.arg1 == 0) {
                            webView.hideSoftKeyboard();
                        } else {
                            webView.displaySoftKeyboard(false);
                        }
                        break;

                    case 119:
                        webView.doMotionUp(msg.arg1, msg.arg2);
                        break;

                    case 123:
                        webView.nativeReplaceBaseContent(msg.arg1);
                        break;

                    case 125:
                        if (webView.inEditingMode() && webView.mWebTextView.isSameTextField(msg.arg1)) {
                            webView.mWebTextView.setHint((String) msg.obj);
                            InputMethodManager imm = InputMethodManager.peekInstance();
                            // restart the input so the new hint is picked up
                            if (imm != null && imm.isActive(webView.mWebTextView)) {
                                imm.restartInput(webView.mWebTextView);
                            }
                        }
                        break;

                    case 126:
                        if (webView.mFindIsUp) {
                            // Repeats the last search only while the find bar is up.
                            webView.findAll(webView.mLastFind1, webView.mLastFind2);
                        }
                        break;

                    case 127: {
                            Rect r = (Rect) msg.obj;
                            // Leaves overview mode before zooming to fit the rectangle.
                            webView.mInZoomOverview = false;
                            webView.centerFitRect(r.left, r.top, r.width(), r.height());
                        }
                        break;

                    case 129:
                        webView.mHorizontalScrollBarMode = msg.arg1;
                        webView.mVerticalScrollBarMode = msg.arg2;
                        break;

                    default:
                        // Unknown codes reach Handler's default handleMessage, which does nothing.
                        super.handleMessage(msg);
                        break;
                }
            }
        }

        /**
         * Set once in the constructor; every case reads and writes this view's state.
         */
        final WebView webView;
    }
