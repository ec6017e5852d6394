/*
 * Inflates the screen_background_deco layout as a LinearLayout and adds it as this FrameLayout's
 * first child, so children declared after it in XML are drawn on top of it.
 */
package com.talbeza.android.publis_for_android_tongli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talbeza.android.publis_for_android_tongli.R;

/**
 * 背景部分を装飾するためのレイアウト。
 */
public class BackGroundDecoratedFrameLayout extends FrameLayout {

    private final Context   context;
    
    private final LinearLayout layout;

    public BackGroundDecoratedFrameLayout(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
        
        // It is inflated with a null parent, so layout_ attributes on the XML root are ignored and
        // addView applies FrameLayout's default params.
        layout = (LinearLayout) ((LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.screen_background_deco, null);
        addView(layout);
    }
    
    public static void reset() {
    }
}
