/*
 * Positive-button handler of the confirmation dialog: it calls applyAllPreferences on the
 * preference manager and then schedules the completion toast.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.DialogInterface;
import android.os.Handler;

class SettingActivity$initializeSetting$2
    implements DialogInterface.OnClickListener
{
  final SettingActivity$initializeSetting owner;

  SettingActivity$initializeSetting$2(SettingActivity$initializeSetting owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    PublisPreferenceManager manager;
    // With no manager instance, nothing is applied and no toast is shown.
    if ((manager = PublisPreferenceManager.getInstance()) != null) {
      manager.applyAllPreferences();

      // 完了メッセージは少し遅らせて表示する
      new Handler().postDelayed(new SettingActivity$initializeSetting$2$1(this), 300L);
    }
  }
}
