/*
 * A ScrollView whose touch handling can be switched off, and which tells one listener when it
 * scrolls. While disabled, the intercept and touch handlers both return false without calling the
 * superclass. The view then neither takes touches from its children nor scrolls by dragging.
 * setEnable brings back normal handling.
 */
package com.talbeza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ControllableScrollView extends ScrollView {
    public interface ScrollListener {
        void onScroll();
    }

    private boolean enabled = true;
    private ScrollListener scrollListener;

    public ControllableScrollView(Context context) {
        this(context, null);
    }

    public ControllableScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ControllableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener gets no offsets; to learn the new position it has to ask the view, for
        // example through getScrollY.
        if (scrollListener != null) {
            ScrollListener listener = scrollListener;
            getScrollY();
            listener.onScroll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enabled ? super.onTouchEvent(ev) : false;
    }

    public void setDisable() {
        enabled = false;
    }

    public void setEnable() {
        enabled = true;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }
}
