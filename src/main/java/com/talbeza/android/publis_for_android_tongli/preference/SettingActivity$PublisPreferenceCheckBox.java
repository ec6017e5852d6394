/*
 * A preference whose row carries a checkbox bound to an Integer value in PublisPreferenceManager
 * under keyResId; nonzero means checked, and each click flips the value and saves it.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

class SettingActivity$PublisPreferenceCheckBox extends SettingActivity$PublisPreference
{
  private boolean check = false;

  public SettingActivity$PublisPreferenceCheckBox(SettingActivity activity, Context context, AttributeSet attrs)
  {
    super(activity, context, attrs);
    this.activity = activity;

    this.check = true;
    this.viewType = 2;
  }

  @Override
  public final View createView() {
    View view = inflateView(2130903135);
    LayoutInflater inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
    ViewGroup group = (ViewGroup)view.findViewById(2131427785);
    if (group != null) {
      inflater.inflate(2130903137, group);
    }
    ((CheckBox)view.findViewById(2131427786)).setChecked(((Integer)PublisPreferenceManager.getInstance().getPreferenceValue(this.keyResId)).intValue() != 0);
    return view;
  }

  @Override
  public final void onClick(View view)
  {
    // The new state comes from the stored value, not from the check field: a stored 1 gives false
    // and stores 0, and a stored 0 gives true and stores 1.
    this.check = (((Integer)PublisPreferenceManager.getInstance().getPreferenceValue(this.keyResId)).intValue() == 0);
    CheckBox checkBox;
    if ((checkBox = (CheckBox)view.findViewById(2131427786)) != null) {
      checkBox.setChecked(this.check);
    }
    PublisPreferenceManager.getInstance().setPreferenceValue(this.keyResId, this.check ? Integer.valueOf(1) : Integer.valueOf(0));
    PublisPreferenceManager.getInstance().savePreferences();
  }
  final SettingActivity activity;
}
