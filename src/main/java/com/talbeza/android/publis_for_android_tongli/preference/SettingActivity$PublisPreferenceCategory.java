/*
 * A non-clickable section header: viewType 1, its own row layout without the base background, and
 * the list adapter always reports it disabled.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

class SettingActivity$PublisPreferenceCategory extends SettingActivity$PublisPreference
{
  public SettingActivity$PublisPreferenceCategory(SettingActivity activity, Context context, AttributeSet attrs)
  {
    super(activity, context, attrs);
    this.activity = activity;

    this.viewType = 1;
  }

  @Override
  public final View createView() {
    return inflateView(2130903136);
  }
  final SettingActivity activity;
}
