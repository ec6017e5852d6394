/*
 * A click process that asks for confirmation in an AlertDialog before running the initialization:
 * cancel only dismisses, confirm applies all preferences and shows a toast, and key presses are
 * filtered through MGDialogManager.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.app.AlertDialog;
import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

/**
 * 初期化処理を実行するProcess
 *
 */
class SettingActivity$initializeSetting extends SettingActivity$OnClickProcess
{
  Context context = null;
  final SettingActivity activity;

  public SettingActivity$initializeSetting(SettingActivity activity, Context context)
  {
    super(activity);
    this.activity = activity;
    this.context = context;
  }

  @Override
  public final boolean process(SettingActivity$PublisPreference preference, Object data)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

    builder.setMessage(2131230983);

    builder.setNegativeButton(2131230985, new SettingActivity$initializeSetting$1(this));

    builder.setPositiveButton(2131230984, new SettingActivity$initializeSetting$2(this));

    builder.setOnKeyListener(new SettingActivity$initializeSetting$3(this));

    // show builds and displays the dialog, which is then registered with MGDialogManager together
    // with the context.
    AlertDialog alertDialog = builder.show();

    MGDialogManager.registerDialog(alertDialog, this.context);

    // Returns as soon as the dialog is shown; the work happens later in the button handlers.
    return true;
  }
}
