/*
 * While locked, the list stops intercepting touches, so a child such as a slider keeps the whole
 * gesture; the caller must pair lockScroll with unlockScroll.
 */
package com.talbeza.android.publis_for_android_tongli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 行内のスライダー操作中はスクロールしない ListView
 */
public class TempCustomListView extends ListView {
    private boolean scrollLocked = false;

    public TempCustomListView(Context context) {
        super(context);
    }

    public TempCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void lockScroll() {
        scrollLocked = true;
    }

    public final void unlockScroll() {
        scrollLocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves events with the child; unlocked, the ListView decides as usual.
        return !scrollLocked && super.onInterceptTouchEvent(event);
    }
}
