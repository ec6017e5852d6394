/*
 * A LinearLayout that tells one listener, set by setOnSizeChangedListener, when its size changes
 * to a non-zero width and height.
 */
package com.talbeza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SizeChangeCatchableLinearLayout extends LinearLayout {

    public interface OnSizeChangedListener {
        public void onSizeChanged();
    }

    private OnSizeChangedListener sizeChangedListener = null;

    public SizeChangeCatchableLinearLayout(Context context) {
        super(context);
    }

    public SizeChangeCatchableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangeCatchableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A change to zero width or zero height is not reported. Going from 200x100 to 0x100 stays
        // silent, while 0x100 to 200x100 is reported. The listener gets no sizes.
        if( (w != 0) && (h != 0) && (sizeChangedListener != null) ){
            sizeChangedListener.onSizeChanged();
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener){
        sizeChangedListener = listener;
    }
}
