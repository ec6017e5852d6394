/*
 * Negative-button handler of the confirmation dialog: it closes the dialog and leaves the stored
 * preferences untouched.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.DialogInterface;

class SettingActivity$initializeSetting$1
    implements DialogInterface.OnClickListener
{
  final SettingActivity$initializeSetting owner;

  SettingActivity$initializeSetting$1(SettingActivity$initializeSetting owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
