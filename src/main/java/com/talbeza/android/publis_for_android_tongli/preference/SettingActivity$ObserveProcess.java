/*
 * Base for observer processes: getType is fixed at 3, and getObservedClass names the Observable
 * class whose notifications this process handles.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

/**
 * オブザーバ追加Process抽象クラス
 *
 */
abstract class SettingActivity$ObserveProcess
  implements SettingActivity$PublisPreferenceProcessInterface
{
  final SettingActivity activity;

  SettingActivity$ObserveProcess(SettingActivity activity)
  {
    this.activity = activity;
  }

  public abstract Class getObservedClass();

  @Override
  public final int getType()
  {
    return 3;
  }
}
