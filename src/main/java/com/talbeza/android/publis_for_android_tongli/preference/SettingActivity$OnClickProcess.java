/*
 * Base for processes run on a preference click; getType is fixed at 2, the value the preference's
 * onClick filters on.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

/**
 * クリック時処理Process抽象クラス
 *
 */
abstract class SettingActivity$OnClickProcess
  implements SettingActivity$PublisPreferenceProcessInterface
{
  final SettingActivity activity;

  SettingActivity$OnClickProcess(SettingActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final int getType()
  {
    return 2;
  }
}
