/*
 * getType says when a process runs (1 pre, 2 click, 3 observe); process acts on a preference.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

/**
 * Processのインターフェース。
 *
 */
abstract interface SettingActivity$PublisPreferenceProcessInterface
{
  public abstract int getType();

  public abstract boolean process(SettingActivity$PublisPreference preference, Object data);
}
