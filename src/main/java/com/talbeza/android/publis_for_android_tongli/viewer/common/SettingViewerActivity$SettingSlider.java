/*
 * A slider row for an integer preference, with optional side icons and a summary that shows the
 * value followed by a unit. Depending on its applyChange extra it saves on every user move, on
 * release of the thumb, or by default only when commitValue runs. It observes the preference
 * manager from construction to release, so outside changes move the thumb, and for the novel and
 * comic tap-area keys it shows the tap-area indicator instead of a numeric summary. The adapter
 * must call setParentList before the row is touched, because the touch handler reads that list.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.preference.PublisPreferenceManager;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.ReaderActivity;
import com.talbeza.android.publis_for_android_tongli.widget.TapAreaIndicator;
import com.talbeza.android.publis_for_android_tongli.widget.TempCustomListView;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

// スライダ
/*package*/ class SettingViewerActivity$SettingSlider extends SettingViewerActivity$SettingBaseWidget implements SeekBar.OnSeekBarChangeListener, Observer
{
    final SettingViewerActivity viewerActivity;
    /**
     * The apply modes are used as exclusive values, compared with ==, never combined as bits.
     */
    final int APPLY_ON_PROGRESS = 1;
    final int APPLY_ON_RELEASE = 2;
    final int APPLY_ON_TOUCH = 4;

    int applyMode;
    WeakReference seekBarRef = null;
    Drawable leftIcon;
    Drawable rightIcon;
    String summaryUnit;
    int maxValue;
    /**
     * Parent list whose scrolling is locked while the thumb is held; set by the page adapter
     * before createView.
     */
    WeakReference seekBarListRef;
    /**
     * Last released thumb position waiting for commitValue; -1 until the user first releases the
     * thumb.
     */
    int pendingValue;

    public SettingViewerActivity$SettingSlider(SettingViewerActivity activity, Context context, AttributeSet attrs)
    {
        super(activity, context, attrs);
        this.viewerActivity = activity;
        this.leftIcon = null;
        this.rightIcon = null;
        this.maxValue = 100;

        this.pendingValue = -1;

        /*** attribute identification ***/
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.max, android.R.attr.text, android.R.attr.drawableLeft, android.R.attr.drawableRight});
        // Tap-area sliders ignore android:max and take their range from the preference manager's
        // medium scale; others use android:max or 100.
        if(this.preferenceId != R.string.preference_novel_tap_page_move_area_key && this.preferenceId != R.string.preference_comic_tap_page_move_area_key)
            this.maxValue = attributes.getInt(0, 100);
        else
            maxValue = viewerActivity.preferenceManager.getMediumScale();

        if (attributes.hasValue(1))
            this.summaryUnit = attributes.getString(1);
        if (attributes.hasValue(2))
            this.leftIcon = attributes.getDrawable(2);
        if (attributes.hasValue(3))
            this.rightIcon = attributes.getDrawable(3);
        attributes.recycle();

        // The default mode defers the save to commitValue; the extras below may change it.
        this.applyMode = APPLY_ON_TOUCH;

        /*** slider's extra-bundle ***/
        Bundle bundle = parseExtraBundle("SettingSlider", attrs);
        if (bundle != null)
        {
            String tmp = bundle.getString("applyChange");

            /*** 変更適用タイミングの決定 ***/
            if (tmp != null)
            {
                // Only these two exact strings change the mode; any other value keeps the deferred
                // default.
                if (tmp.equals("onProgressChanged"))
                    applyMode = APPLY_ON_PROGRESS;
                else if (tmp.equals("onStopTrackingTouch"))
                    applyMode = APPLY_ON_RELEASE;
            }
        }

        // イベント設定
        viewerActivity.preferenceManager.addObserver(this);
    }


    @Override
    public final View createView(View view)
    {
        TextView summaryView;
        if (view == null)
            view = inflateLayout(R.layout.setting_preference_slider);

        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        if (titleView != null)
            titleView.setText(title);

        // Tap-area sliders show an empty summary; others show the stored value followed by
        // summaryUnit, so 14 with unit "pt" reads "14pt".
        if(this.preferenceId == R.string.preference_novel_tap_page_move_area_key || this.preferenceId == R.string.preference_comic_tap_page_move_area_key)
        {
            summaryView = (TextView) view.findViewById(android.R.id.summary);
            if (summaryView != null)
                summaryView.setText("");
        }
        else
        {
            summaryView = (TextView) view.findViewById(android.R.id.summary);
            if (summaryView != null)
                summaryView.setText(this.loadPreferenceValue() + this.summaryUnit);
        }

        SeekBar slider = (SeekBar) view.findViewById(R.id.setting_seekbar);
        if (slider == null)
            throw new Resources.NotFoundException ("Not found SeekBar widget");
        slider.setOnSeekBarChangeListener(this);
        // Max is set before progress, since SeekBar clamps progress to its max, which is 100 by
        // default.
        slider.setMax(this.maxValue);
        slider.setProgress(this.loadPreferenceValue());
        slider.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Relies on setParentList having run; returning false leaves the SeekBar's own
                // drag handling in place.
                TempCustomListView list = (TempCustomListView) seekBarListRef.get();

                if(list != null)
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        // The parent list's scrolling stays locked from finger down until finger
                        // up.
                        list.lockScroll();
                    }else if(event.getAction() == MotionEvent.ACTION_UP){
                        list.unlockScroll();
                    }
                }
                return false;
            }
        });
        seekBarRef = new WeakReference(slider);

        ImageView icon = (ImageView) view.findViewById(android.R.id.icon1);
        if (icon != null)
            icon.setBackgroundDrawable(leftIcon);
        icon = (ImageView) view.findViewById(android.R.id.icon2);
        if (icon != null)
            icon.setBackgroundDrawable(rightIcon);

        return view;
    }

    public final void setParentList(TempCustomListView list)
    {
        this.seekBarListRef = new WeakReference(list);
    }

    @Override
    public final void commitValue()
    {
        // Only the deferred mode saves here; in progress or release mode the value was stored when
        // it changed.
        if (applyMode == APPLY_ON_TOUCH && pendingValue != -1)
        {
            this.savePreference(pendingValue);
        }
    }

    @Override
    public final boolean isSelectable()
    {
        return false;
    }

    @Override
    public final void release()
    {
        leftIcon = null;
        rightIcon = null;
        // Removing the observer stops update calls reaching a released widget.
        viewerActivity.preferenceManager.deleteObserver(this);
        super.release();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Moves made by setProgress in createView and update report fromUser false, so they
        // neither redraw the summary nor save.
        if (fromUser)
        {
            if (this.preferenceId == R.string.preference_novel_tap_page_move_area_key || this.preferenceId == R.string.preference_comic_tap_page_move_area_key)
            {
                if (viewerActivity.tapAreaIndicator == null)
                {
                    boolean isRightSwipeEnabled = true;
                    if ((SettingViewerActivity.sourceActivity instanceof ReaderActivity)
                            && !((ReaderActivity) SettingViewerActivity.sourceActivity).isPortraitLayout())
                    {
                        isRightSwipeEnabled = false;
                    }
                    viewerActivity.tapAreaIndicator = new TapAreaIndicator(viewerActivity, isRightSwipeEnabled);
                }
                viewerActivity.tapAreaIndicator.showIndicator(context);
            }
            else
            {
                // The summary view lives in the SeekBar's grandparent row layout.
                LinearLayout container = (LinearLayout) seekBar.getParent().getParent();
                TextView value = (TextView) container.findViewById(android.R.id.summary);
                if (value != null)
                    value.setText(Integer.toString(progress) + summaryUnit);
            }

            // Progress mode writes each step as it is reported, so a drag from 10 to 13 saves
            // every reported value on the way.
            if (applyMode == APPLY_ON_PROGRESS)
            {
                savePreference(seekBar.getProgress());
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
        if (this.preferenceId == R.string.preference_novel_tap_page_move_area_key || this.preferenceId == R.string.preference_comic_tap_page_move_area_key)
        {
            if (viewerActivity.tapAreaIndicator == null)
            {
                boolean isRightSwipeEnabled = true;
                if ((SettingViewerActivity.sourceActivity instanceof ReaderActivity)
                        && !((ReaderActivity) SettingViewerActivity.sourceActivity).isPortraitLayout())
                {
                    isRightSwipeEnabled = false;
                }
                viewerActivity.tapAreaIndicator = new TapAreaIndicator(viewerActivity, isRightSwipeEnabled);
            }
            viewerActivity.tapAreaIndicator.showIndicator(context);
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if (applyMode == APPLY_ON_RELEASE)
        {
            savePreference(seekBar.getProgress());
        } else {
            // Outside release mode the position is kept, and only the deferred mode later writes
            // it in commitValue.
            pendingValue = seekBar.getProgress();
        }
        // A released widget has no context, so the indicator step is skipped.
        if (this.context != null)
        {
            if (this.preferenceId == R.string.preference_novel_tap_page_move_area_key || this.preferenceId == R.string.preference_comic_tap_page_move_area_key)
            {
                if (viewerActivity.tapAreaIndicator == null)
                {
                    boolean isRightSwipeEnabled = true;
                    if ((SettingViewerActivity.sourceActivity instanceof ReaderActivity)
                            && !((ReaderActivity) SettingViewerActivity.sourceActivity).isPortraitLayout())
                    {
                        isRightSwipeEnabled = false;
                    }
                    viewerActivity.tapAreaIndicator = new TapAreaIndicator(viewerActivity, isRightSwipeEnabled);
                }
                // When the drag ends the indicator gets stopFade, the call the initializer also
                // makes after showing it.
                viewerActivity.tapAreaIndicator.stopFade();
            }
        }
    }

    public void update(Observable arg0, Object arg1)
    {
        if (arg0 instanceof PublisPreferenceManager)
        {
            // arg1 must equal this widget's preference id; changes to other ids, or a missing
            // seekbar reference, are ignored.
            if (arg1.equals(this.preferenceId) && seekBarRef != null)
            {
                SeekBar seekbar = (SeekBar)seekBarRef.get();
                if (seekbar != null)
                {
                    // setProgress here reports fromUser false, so it does not loop back into a
                    // save.
                    seekbar.setProgress(this.loadPreferenceValue());
                    if (this.preferenceId != R.string.preference_novel_tap_page_move_area_key && this.preferenceId != R.string.preference_comic_tap_page_move_area_key)
                    {
                        LinearLayout container = (LinearLayout) seekbar.getParent().getParent();
                        TextView textView = (TextView) container.findViewById(android.R.id.summary);
                        if (textView != null)
                            textView.setText(Integer.toString(this.loadPreferenceValue()) + summaryUnit);
                    }
                }
            }
        }
    }
}
