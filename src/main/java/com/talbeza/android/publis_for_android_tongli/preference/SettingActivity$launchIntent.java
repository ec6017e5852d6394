/*
 * A click process that builds one Intent from the process tag's attributes at construction and
 * starts it from the activity on every click, returning true.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;

import java.io.Serializable;

/**
 * 内部Activityクラス呼び出しProcess
 *
 */
class SettingActivity$launchIntent extends SettingActivity$OnClickProcess
{
  Intent intent = null;

  public SettingActivity$launchIntent(SettingActivity activity, Context context, AttributeSet attrs)
  {
    super(activity);
    this.activity = activity;

    this.intent = new Intent();

    // The ids are in ascending order, as obtainStyledAttributes needs. getIndex returns positions
    // in this array: 0 targetPackage, 1 action, 2 data, 3 targetClass, 4 title, 5 targetActivity
    // (ignored).
    TypedArray array = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.targetPackage, android.R.attr.action, android.R.attr.data, android.R.attr.targetClass, android.R.attr.title, android.R.attr.targetActivity });

    int count = array.getIndexCount();
    for (int i = 0; i < count; i++)
    {
      int index = array.getIndex(i);
      String value = array.getString(index);
      switch (index)
      {
      case 5:
      default:
        break;
      case 0:
        this.intent.setPackage(value);
        break;
      case 2:
        // getResourceId returns -1 when data is not a resource reference. The extra therefore
        // holds the Integer id for a reference and the raw string otherwise, and the same string
        // also becomes the Intent's data Uri.
        int resId = array.getResourceId(2, -1);
        this.intent.putExtra("data", resId > 0 ? (Serializable) Integer.valueOf(resId) : (Serializable) value);
        this.intent.setData(Uri.parse(value));
        break;
      case 3:
        String packageName;
        // The class is only set if targetPackage was handled earlier in this loop; otherwise
        // targetClass is dropped.
        if ((packageName = this.intent.getPackage()) != null)
        {
          this.intent.setClassName(packageName, value);
          this.intent.setFlags(536870912);
        }
        break;
      case 4:
        this.intent.putExtra("title", value);
        break;
      case 1:
        this.intent.setAction(value);
      }
    }
  }

  @Override
  public final boolean process(SettingActivity$PublisPreference preference, Object data)
  {
    // Throws ActivityNotFoundException when nothing matches the Intent, and this method does not
    // catch it.
    this.activity.startActivity(this.intent);
    return true;
  }
  final SettingActivity activity;
}
