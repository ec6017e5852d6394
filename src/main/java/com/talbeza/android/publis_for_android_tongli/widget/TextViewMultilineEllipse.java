/*
 * collapse limits the text to three lines with an end ellipsis and sets a one-shot click listener
 * that expands it again. While collapsed, onDraw paints the ellipsisMore string near the bottom
 * edge whenever the last visible line was cut. The two setters only store their value and redraw.
 */
package com.talbeza.android.publis_for_android_tongli.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 複数行で省略表示する TextView。collapse() で折りたたみ、省略時は「続きを読む」の文字列を
 * 下部の余白に表示する。タップで全文を表示する
 */
public class TextViewMultilineEllipse extends TextView {
    private static final int COLLAPSED_LINES = 3;
    private String ellipsisMore;
    private boolean rightAlignEllipsisMore;
    private boolean collapsed;

    public TextViewMultilineEllipse(Context context) {
        super(context);
    }

    public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setEllipsisMore(String ellipsisMore) {
        this.ellipsisMore = ellipsisMore;
        invalidate();
    }

    public final void setRightAlignEllipsizeMoreString(boolean rightAlign) {
        rightAlignEllipsisMore = rightAlign;
        invalidate();
    }

    // 折りたたむ。タップすると全文を表示する
    public final void collapse() {
        collapsed = true;
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the listener makes the expansion one-way; collapse must be called again
                // to shorten the text.
                collapsed = false;
                setMaxLines(Integer.MAX_VALUE);
                setOnClickListener(null);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        // The marker is drawn only when the last shown line was actually cut, so text that fits in
        // three lines gets none.
        if (collapsed && ellipsisMore != null && layout != null && layout.getLineCount() > 0
                && layout.getEllipsisCount(layout.getLineCount() - 1) > 0) {
            float width = getPaint().measureText(ellipsisMore);
            float x = rightAlignEllipsisMore ? getWidth() - getPaddingRight() - width : getPaddingLeft();
            // The baseline sits half the bottom padding above the bottom edge: height 200 with
            // padding 20 draws at y 190.
            canvas.drawText(ellipsisMore, x, getHeight() - getPaddingBottom() / 2f, getPaint());
        }
    }
}
