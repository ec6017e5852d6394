/*
 * An observe process for MGAccountManager notifications. An Integer status of 1 applies the
 * signed-in rule and 2 applies the signed-out rule, each using the data attribute.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;

/**
 * アカウントの状態変化に応じて有効・無効化を制御するProcess
 *
 */
class SettingActivity$observeAccount extends SettingActivity$ObserveProcess
{
  String dataValue = null;

  public SettingActivity$observeAccount(SettingActivity activity, Context context, AttributeSet attrs)
  {
    super(activity);
    this.activity = activity;
    this.dataValue = SettingActivity.readDataAttribute(context, attrs);
  }

  @Override
  public final Class getObservedClass() {
    return MGAccountManager.class;
  }

  @Override
  public final boolean process(SettingActivity$PublisPreference preference, Object data) {
    boolean fired = false;

    // Any Integer counts as fired, even a status other than 1 or 2 that changes nothing, so the
    // list still refreshes; non-Integer data returns false.
    if ((data instanceof Integer))
    {
      int status = Integer.parseInt(data.toString());
      if (status == 1)
      {
        SettingActivity.applyAccountState(preference, this.dataValue, true);
      }
      else if (status == 2)
      {
        SettingActivity.applyAccountState(preference, this.dataValue, false);
      }
      fired = true;
    }
    return fired;
  }
  final SettingActivity activity;
}
