/*
 * Runs on the screen's handler after an Observable notifies. It hands the notification data to
 * each matching observe process in this screen's list and refreshes the list if any of them
 * reports a change.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import java.util.Observable;

class SettingActivity$PublisPreferenceScreen$1
  implements Runnable
{
  final Object data;
  final Observable observable;
  final SettingActivity$PublisPreferenceScreen screen;

  SettingActivity$PublisPreferenceScreen$1(SettingActivity$PublisPreferenceScreen screen, Observable observable, Object data)
  {
    this.screen = screen;
    this.observable = observable;
    this.data = data;
  }

  @Override
  public void run() {
    boolean changed = false;
    int count = this.screen.listAdapter.getCount();
    for (int i = 0; i < count; i++)
    {
      SettingActivity$PublisPreference preference = this.screen.listAdapter.getPreference(i);
      int processCount = preference.getProcessCount();
      for (int j = 0; j < processCount; j++) {
        SettingActivity$PublisPreferenceProcessInterface process = preference.getProcess(j);
        // 該当プロセスが一つでもあればViewを再描画する。
        if ((process.getType() == 3) && (((SettingActivity$ObserveProcess)process).getObservedClass() == this.observable.getClass()) && (process.process(preference, this.data)))
        {
          changed = true;
        }
      }
    }
    // One refresh covers all changes; createView then rebuilds the rows with their new enabled
    // states.
    if (changed)
      this.screen.listAdapter.notifyDataSetChanged();
  }
}
