/*
 * A setting row showing one checkbox. createView checks the box from an uncommitted tap if there
 * is one, otherwise from the stored value, and commitValue writes 1 or 0 only when the user has
 * tapped since the widget was created.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;

import java.lang.ref.WeakReference;

// チェックボックス
/*package*/ class SettingViewerActivity$SettingCheckbox extends SettingViewerActivity$SettingBaseWidget
{
    final SettingViewerActivity viewerActivity;
    private WeakReference checkBoxRef = null;
    /**
     * -1 means untouched; a tap stores 1 for checked or 0 for unchecked until commitValue saves
     * it.
     */
    int checkedValue;

    public SettingViewerActivity$SettingCheckbox(SettingViewerActivity activity, Context context, AttributeSet atr)
    {
        super(activity, context, atr);
        this.viewerActivity = activity;
        this.checkedValue = -1;
    }

    @Override
    public final View createView(View view)
    {
        TextView titleView;

        if (view == null)
            view = inflateLayout(R.layout.setting_preference_checkbox);
        titleView = (TextView) view.findViewById(R.id.setting_preference_checkbox_title);
        if (titleView != null)
            titleView.setText(this.title);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup header;
        header = (ViewGroup) view.findViewById(R.id.setting_preference_header);
        if (header != null)
        {
            // A recycled row already carries the checkbox in its header, so it is inflated into
            // the header only once.
            if (header.findViewById(R.id.setting_cecklist_custom_widget) == null)
            {
                inflater.inflate(R.layout.setting_preference_checkbox_item, header);
            }
            // Held weakly, so this widget does not keep the row view alive.
            checkBoxRef = new WeakReference((CheckBox) view.findViewById(R.id.setting_cecklist_custom_widget));
            CheckBox checkBox = (CheckBox) checkBoxRef.get();
            if (checkBox != null)
            {
                // A pending tap is shown; otherwise any positive stored value shows as checked.
                checkBox.setChecked(checkedValue != -1 ? checkedValue > 0 : loadPreferenceValue() > 0);
                checkBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        CheckBox checkBox = (CheckBox) v;

                        checkedValue = checkBox.isChecked() ? 1 : 0;
                    }});
            }
        }

        return view;
    }

    @Override
    public final void commitValue()
    {
        // An untouched checkbox writes nothing, so the stored value stays as it was.
        if (checkedValue != -1)
            savePreference(checkedValue);
    }

    @Override
    public final boolean isSelectable()
    {
        // false keeps the list from sending row clicks; only the checkbox's own listener records
        // changes.
        return false;
    }
}
