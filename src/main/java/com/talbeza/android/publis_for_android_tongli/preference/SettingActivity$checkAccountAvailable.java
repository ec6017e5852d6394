/*
 * A pre-process that sets its preference's enabled flag once, when the process is added. The flag
 * follows whether the account manager has an account at that moment, with the data attribute as
 * the rule.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.talbeza.android.publis_for_android_tongli.PBApplication;

/**
 * アカウントの有効・無効化を制御するProcess
 *
 */
class SettingActivity$checkAccountAvailable extends SettingActivity$PreProcess
{
  String dataValue = null;

  public SettingActivity$checkAccountAvailable(SettingActivity activity, Context context, AttributeSet attrs)
  {
    super(activity);
    this.activity = activity;
    this.dataValue = SettingActivity.readDataAttribute(context, attrs);
  }

  @Override
  public final boolean process(SettingActivity$PublisPreference preference, Object data)
  {
    // A null account counts as signed out; applyAccountState then lets the data value decide.
    if (((PBApplication)this.activity.getApplication()).getAccountManager().getAccount() == null)
    {
      // サインアウト状態
      SettingActivity.applyAccountState(preference, this.dataValue, false);
    } else {
      // サインイン状態
      SettingActivity.applyAccountState(preference, this.dataValue, true);
    }return true;
  }
  final SettingActivity activity;
}
