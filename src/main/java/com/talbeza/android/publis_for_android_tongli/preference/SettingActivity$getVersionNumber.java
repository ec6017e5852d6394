/*
 * A pre-process that appends the installed app's versionName to its preference's title once, when
 * the process is added.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * バージョン番号を取得し、タイトルを修正するProcess
 *
 */
class SettingActivity$getVersionNumber extends SettingActivity$PreProcess
{
  final String packageName;

  public SettingActivity$getVersionNumber(SettingActivity activity, Context context)
  {
    super(activity);
    this.activity = activity;
    this.packageName = context.getPackageName();
  }

  @Override
  public final boolean process(SettingActivity$PublisPreference preference, Object data)
  {
    try
    {
      PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(this.packageName, 128);

      // Example: title T and versionName V give "T V", and a null title gives "null V".
      preference.setTitle(String.format("%s %s", new Object[] { preference.getTitle(), packageInfo.versionName }));
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // When the package lookup fails the title is left as it was, and true is still returned.
      e.printStackTrace();
    }return true;
  }
  final SettingActivity activity;
}
