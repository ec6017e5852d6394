/*
 * Key listener for the confirmation dialog; returning true from onKey consumes the key, so the
 * dialog's default handling is skipped for any key code that MGDialogManager.shouldConsumeKey
 * accepts.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

class SettingActivity$initializeSetting$3
    implements DialogInterface.OnKeyListener
{
  final SettingActivity$initializeSetting owner;

  SettingActivity$initializeSetting$3(SettingActivity$initializeSetting owner) {
    this.owner = owner;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    return MGDialogManager.shouldConsumeKey(keyCode);
  }
}
