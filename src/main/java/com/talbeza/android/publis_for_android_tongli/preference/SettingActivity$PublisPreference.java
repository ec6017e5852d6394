/*
 * Wraps one settings entry read from XML. The constructor reads the title and key attributes, and
 * addProcess runs pre-processes at once but keeps the others. createView inflates a row showing
 * the title, and onClick runs the stored click processes in order. Subclasses change the row
 * layout, viewType and click handling, and release empties the process list at teardown.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 設定項目のそれぞれをラップするクラス
 *
 */
class SettingActivity$PublisPreference
{
  Context context = null;

  /**
   * Background resource applied in createView only when positive; 0 means none.
   */
  int backgroundResId = 0;

  boolean enabled = true;
  /**
   * Resource id of the key attribute, or 0 when the attribute is absent or not a resource
   * reference.
   */
  int keyResId;
  /**
   * Holds only click and observe processes; pre-processes are run by addProcess and never stored.
   */
  ArrayList processes = new ArrayList();
  protected int viewType = 0;

  public SettingActivity$PublisPreference(SettingActivity activity, Context context, AttributeSet attrs)
  {
    this.activity = activity;
    this.context = context;
    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs)
  {
    TypedArray array = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.title, android.R.attr.key });
    int count = array.getIndexCount();
    for (int i = 0; i < count; i++)
    {
      int index = array.getIndex(i);
      // getIndex yields the position in the requested array, so 0 is title and 1 is key.
      switch (index)
      {
      default:
        break;
      case 0:
        setTitle(array.getString(index));
        break;
      case 1:
        this.keyResId = array.getResourceId(index, 0);
      }
    }
  }

  public final SettingActivity$PublisPreferenceProcessInterface getProcess(int index)
  {
    return (SettingActivity$PublisPreferenceProcessInterface)this.processes.get(index);
  }
  public final int getProcessCount() {
    return this.processes.size();
  }
  public final String getTitle() {
    return this.title;
  }

  public final int getViewType() {
    return this.viewType;
  }
  public final boolean isEnabled() {
    return this.enabled;
  }

  protected final View inflateView(int layoutId) {
    LayoutInflater inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
    View view = inflater.inflate(layoutId, null);
    String display = this.title;
    TextView titleView;
    if ((display != null) && ((titleView = (TextView)view.findViewById(2131427784)) != null)) {
      titleView.setText(display);

      // 無効の場合
      if (!this.enabled)
      {
        // Only reached when a title is set, so an untitled disabled row keeps its default colour.
        titleView.setTextColor(this.activity.getResources().getColor(2131165229));
      }
    }return view;
  }

  public void onClick(View view)
  {
    // Runs each type-2 process in insertion order with null data; return values are ignored and
    // observe processes are skipped.
    int count = this.processes.size();
    for (int i = 0; i < count; i++)
    {
      SettingActivity$PublisPreferenceProcessInterface process = (SettingActivity$PublisPreferenceProcessInterface)this.processes.get(i);
      if (process.getType() != 2)
        continue;
      process.process(this, null);
    }
  }

  public final void addProcess(SettingActivity$PublisPreferenceProcessInterface process)
  {
    // A pre-process acts on this preference right away, so it sees the title and key the
    // constructor has already read.
    if (process.getType() == 1)
    {
      ((SettingActivity$PreProcess)process).process(this, null);
      return;
    }

    this.processes.add(process);
  }
  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  public final void setTitle(String title) {
    this.title = title;
  }

  public View createView() {
    View view = inflateView(2130903135);
    if (this.backgroundResId > 0) {
      view.setBackgroundResource(this.backgroundResId);
    }
    return view;
  }
  /**
   * Leaves processes null, so this object must not be used again after release.
   */
  public void release() {
    this.processes.clear();
    this.processes = null;
  }
  final SettingActivity activity;
  String title = null;
}
