/*
 * Shows the completion toast, using the context held by the initializeSetting process that built
 * the dialog.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.widget.Toast;

class SettingActivity$initializeSetting$2$1
  implements Runnable
{
  final SettingActivity$initializeSetting$2 owner;

  SettingActivity$initializeSetting$2$1(SettingActivity$initializeSetting$2 owner)
  {
    this.owner = owner;
  }

  @Override
  public void run() {
    Toast.makeText(this.owner.owner.context, 2131230986, 0).show();
  }
}
