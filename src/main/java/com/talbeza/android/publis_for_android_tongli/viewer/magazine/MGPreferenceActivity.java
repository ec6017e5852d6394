/*
 * A settings screen built from mg_preference_screen. Its reset entry restores the defaults and
 * rebuilds the list, and the active flag decides whether leaving the screen notifies the viewer.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomPreferenceActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;

/**
 * 設定画面のActivityクラス。
 */
public class MGPreferenceActivity extends CustomPreferenceActivity {
    /**
     * trueの間はonPause()時にViewerUtilへ通知します。戻るキーで閉じる場合はfalseになります。
     */
    private boolean active = true;

    /**
     * Runs on create and again after each reset; every call adds the XML entries and attaches the
     * reset listener anew.
     */
    final void initPreferences () {
        addPreferencesFromResource (R.xml.mg_preference_screen);

        // 画面の向きが指定されている場合は設定を無効にする
        if (getIntent ().getIntExtra ("mgv_orientation", 0) != 0) {
            String key = getString (R.string.mgv_pref_landscape_scroll_key);
            ((CheckBoxPreference)findPreference (key)).setEnabled (false);
        }

        // リスナーの設定
        String key = getString (R.string.mgv_pref_init_setting_key);
        Preference pref = findPreference (key);
        pref.setOnPreferenceClickListener (new Preference.OnPreferenceClickListener () {

            @Override
            public boolean onPreferenceClick (Preference preference) {
                // Clearing first removes the saved flag, which is what lets setDefaultSettings
                // write its defaults again.
                MGPreference.clearPreferences (MGPreferenceActivity.this);

                MGPreference.setDefaultSettings (MGPreferenceActivity.this);

                // The existing entries are removed before initPreferences adds them again, so the
                // list is not duplicated and the checkboxes show the newly stored defaults.
                if (getPreferenceScreen () != null) {
                    if (getPreferenceScreen ().getPreferenceCount () > 0) {
                        getPreferenceScreen ().removeAll ();
                    }
                }

                initPreferences ();
                // Returning true marks the click as handled.
                return true;
            }

        });
    }

    @Override
    public void onBackPressed () {
        // Set before super closes the activity, so the onPause that follows skips the broadcast.
        active = false;
        super.onBackPressed ();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        initPreferences ();
    }

    @Override
    protected void onPause () {
        super.onPause ();
        if (active) {
            ViewerUtil.sendOnChangeBroadcast (this);
        }
    }

    @Override
    protected void onResume () {
        super.onResume ();
        // Re-enables the notification on every return to this screen, so only a back-key exit
        // leaves without a broadcast.
        active = true;
    }
}
