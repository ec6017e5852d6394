/*
 * Base for processes that addProcess runs at once instead of storing; getType is fixed at 1 to
 * mark them.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

/**
 * 事前処理Process抽象クラス
 *
 */
abstract class SettingActivity$PreProcess
  implements SettingActivity$PublisPreferenceProcessInterface
{
  final SettingActivity activity;

  SettingActivity$PreProcess(SettingActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final int getType()
  {
    return 1;
  }
}
