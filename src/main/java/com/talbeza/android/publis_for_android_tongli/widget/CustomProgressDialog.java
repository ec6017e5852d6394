/*
 * Shows progress in an AlertDialog whose content view is chosen in onCreate: the horizontal layout
 * if setHorizontal was called earlier, otherwise the circular one. Setters called before the
 * progress bar exists store their values in pending fields. onCreate replays the positive or
 * non-null pending values onto the bar before calling super.onCreate. shown follows onStart and
 * onStop, and setProgress writes to the bar only while shown. The constructor hands each instance
 * to MGDialogManager.
 */
package com.talbeza.android.publis_for_android_tongli.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

/**
 * レイアウトを差し替えたプログレスダイアログ
 */
public class CustomProgressDialog extends AlertDialog {

    public CustomProgressDialog(Context context) {
        super(context);
        MGDialogManager.registerDialog(this, context);
    }

    /**
     * This is read only in onCreate to pick the layout, so it must be set before the dialog is
     * first created.
     */
    private int style = ProgressDialog.STYLE_SPINNER;

    /**
     * プログレスバー
     */
    private ProgressBar progressBar;

    /**
     * メッセージを出すテキストビュー
     */
    private TextView messageView;

    /**
     * 進捗更新用のハンドラ
     */
    private Handler handler;

    private int pendingMax;

    private int pendingProgress;

    private int pendingSecondaryProgress;

    private int pendingIncrement;

    private int pendingSecondaryIncrement;

    private Drawable progressDrawable;

    private Drawable indeterminateDrawable;

    private CharSequence pendingMessage;

    private boolean pendingIndeterminate;

    private boolean shown;

    /**
     * The handler exists only in horizontal style, which is the same condition checked here before
     * sending message 0.
     */
    private void sendProgressUpdate() {
        if(style == ProgressDialog.STYLE_HORIZONTAL){
            handler.sendEmptyMessage(0);
        }
    }

    public final void setHorizontal() {
        style = ProgressDialog.STYLE_HORIZONTAL;
    }

    /**
     * Unlike setMax, this checks shown. A value set while the dialog is not started goes to
     * pendingProgress, which only onCreate reads.
     */
    public final void setProgress(int value) {
        if (shown) {
            progressBar.setProgress(value);
            sendProgressUpdate();
        }else {
            this.pendingProgress = value;
        }
    }

    /**
     * Before creation the flag is kept, and the end of onCreate applies it unconditionally.
     */
    public final void setIndeterminate(boolean value) {
        if (progressBar != null) {
            progressBar.setIndeterminate(value);
        }else {
            this.pendingIndeterminate = value;
        }
    }

    public final void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendProgressUpdate();
        }else {
            this.pendingMax = max;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(super.getContext());
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                }
            };
            final View view = inflater.inflate(R.layout.dialog_progress, null);
            progressBar = (ProgressBar) view.findViewById(2131427376);
            setView(view);
        }else {
            final View view = inflater.inflate(R.layout.dialog_progress_circular, null);
            progressBar = (ProgressBar) view.findViewById(2131427376);
            // messageView is set only in circular style, and setMessage reads it only in that
            // style.
            messageView = (TextView) view.findViewById(R.id.message);
            setView(view);
        }

        /* Update the dialog to reflect the new attribute values. */
        if (pendingMax > 0) {
            // A pending value of 0 counts as unset and is not replayed.
            setMax(pendingMax);
        }
        if (pendingProgress > 0) {
            progressBar.setProgress(pendingProgress);
            sendProgressUpdate();
        }
        if (pendingSecondaryProgress > 0) {
            int secondaryProgress = pendingSecondaryProgress;
            if (progressBar != null) {
                progressBar.setSecondaryProgress(secondaryProgress);
                sendProgressUpdate();
            }else {
                pendingSecondaryProgress = secondaryProgress;
            }
        }
        if (pendingIncrement > 0) {
            int increment = pendingIncrement;
            if (progressBar != null) {
                progressBar.incrementProgressBy(increment);
                sendProgressUpdate();
            }else {
                pendingIncrement = increment + pendingIncrement;
            }
        }
        if (pendingSecondaryIncrement > 0) {
            int secondaryIncrement = pendingSecondaryIncrement;
            if (progressBar != null) {
                progressBar.incrementSecondaryProgressBy(secondaryIncrement);
                sendProgressUpdate();
            }else {
                pendingSecondaryIncrement = secondaryIncrement + pendingSecondaryIncrement;
            }
        }
        if (progressDrawable != null) {
            Drawable drawable = progressDrawable;
            if (progressBar != null) {
                progressBar.setProgressDrawable(drawable);
            }else {
                progressDrawable = drawable;
            }
        }
        if (indeterminateDrawable != null) {
            Drawable drawable = indeterminateDrawable;
            if (progressBar != null) {
                progressBar.setIndeterminateDrawable(drawable);
            }else {
                indeterminateDrawable = drawable;
            }
        }
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        // This is always applied, as false unless setIndeterminate was called before creation.
        setIndeterminate(pendingIndeterminate);
        sendProgressUpdate();

        // super.onCreate runs last, so AlertDialog installs the view passed to setView during its
        // own setup.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        shown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
    }

    /**
     * Before creation the text is stored. After creation, horizontal style uses AlertDialog's own
     * message area and circular style uses the layout's message TextView.
     */
    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            if (style == ProgressDialog.STYLE_HORIZONTAL) {
                super.setMessage(message);
            }else {
                messageView.setText(message);
            }
        }else{
            this.pendingMessage = message;
        }
    }
}
