/*
 * Backs the ListView of one settings screen with an ordered list of preferences, delegating row
 * creation, view type and clickability to each entry.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * {@link SettingActivity$PublisPreference}用のリスト
 *
 */
class SettingActivity$PublisPreferenceListAdapter extends BaseAdapter
{
  final SettingActivity activity;
  private final Context context;
  private final LayoutInflater inflater;
  private final ArrayList preferences;

  public SettingActivity$PublisPreferenceListAdapter(SettingActivity activity, Context context)
  {
    this.activity = activity;
    this.inflater = LayoutInflater.from(context);
    this.preferences = new ArrayList();
    this.context = context;
  }

  public final void addPreference(SettingActivity$PublisPreference preference) {
    this.preferences.add(preference);
  }

  public final SettingActivity$PublisPreference getPreference(int position)
  {
    return (SettingActivity$PublisPreference)this.preferences.get(position);
  }

  @Override
  public int getCount() {
    return this.preferences.size();
  }

  @Override
  public Object getItem(int position) {
    return getPreference(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position)
  {
    // Values are the viewType set by each class: 0 for a screen or plain entry, 1 for a category,
    // 2 for a checkbox, 3 for purchase history.
    return ((SettingActivity$PublisPreference)this.preferences.get(position)).getViewType();
  }

  @Override
  public int getViewTypeCount()
  {
    // Must exceed the largest viewType in use, 3, since the list requires types in the range 0 to
    // this count minus 1.
    return 4;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Every call builds a new row through createView, so rows show the current title and enabled
    // flag after notifyDataSetChanged; convertView is not reused.
    return ((SettingActivity$PublisPreference)this.preferences.get(position)).createView();
  }

  @Override
  public boolean isEnabled(int position)
  {
    SettingActivity$PublisPreference preference = (SettingActivity$PublisPreference)this.preferences.get(position);
    // Categories are never clickable; other rows follow their enabled flag, which the account
    // processes may change.
    return preference instanceof SettingActivity$PublisPreferenceCategory ? false : preference.isEnabled();
  }
}
