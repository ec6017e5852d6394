/*
 * A preference that opens its own list of child preferences: a click builds a page with a ListView
 * over listAdapter and pushes it onto the activity's view stack. Children are added during XML
 * parsing, and any child with an account observe process makes this screen observe the account
 * manager. update passes each notification to the handler for the posted runnable to apply.
 * release tears down the children, the observer registrations and this screen itself.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.widget.SizeChangeCatchableLinearLayout;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 設定画面を構成するクラス
 *
 */
public class SettingActivity$PublisPreferenceScreen extends SettingActivity$PublisPreference
  implements AdapterView.OnItemClickListener, Observer
{
  final SettingActivity activity;
  final SettingActivity$PublisPreferenceListAdapter listAdapter;
  /**
   * Created on the constructing thread, so posted work runs on that thread's Looper, which is the
   * UI thread when the screen is built from onCreate.
   */
  private Handler handler = new Handler();
  /**
   * Observables this screen registered with, kept so release can unregister from each one.
   */
  private ArrayList observables;

  public SettingActivity$PublisPreferenceScreen(SettingActivity activity, Context context, AttributeSet attrs)
  {
    super(activity, context, attrs);
    this.activity = activity;
    this.listAdapter = new SettingActivity$PublisPreferenceListAdapter(activity, context);
    this.observables = new ArrayList();
    this.viewType = 0;
  }

  public final void addPreference(SettingActivity$PublisPreference preference) {
    this.listAdapter.addPreference(preference);
    // Processes are scanned only now, so they must be on the preference before it is added.
    int count = preference.processes.size();
    for (int i = 0; i < count; i++) {
      SettingActivity$PublisPreferenceProcessInterface process = preference.getProcess(i);
      if ((process.getType() == 3) && (((SettingActivity$ObserveProcess)process).getObservedClass() == MGAccountManager.class)) {
        // Requires context to be the SettingActivity, whose application must be a PBApplication.
        PBApplication application = (PBApplication)((SettingActivity)this.context).getApplication();

        // オブザーバに追加する。
        this.observables.add(application.getAccountManager());
        application.getAccountManager().addObserver(this);
      }
    }
  }

  @Override
  public final View createView() {
    View view = inflateView(2130903135);
    LinearLayout layout;
    if ((layout = (LinearLayout)view.findViewById(2131427785)) != null) {
      ImageView imageView = new ImageView(this.context);
      imageView.setBackgroundResource(2130837754);
      layout.addView(imageView, new ViewGroup.LayoutParams(-2, -1));
    }
    return view;
  }

  @Override
  public final void onClick(View view)
  {
    showView();
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    SettingActivity$PublisPreference preference = (SettingActivity$PublisPreference)parent.getItemAtPosition(position);
    preference.onClick(view);
  }

  @Override
  public final void release() {
    // Only direct children are released here; a child screen's own release handles its children.
    int count = this.listAdapter.getCount();
    for (int i = 0; i < count; i++) {
      this.listAdapter.getPreference(i).release();
    }
    int size = this.observables.size();
    for (int i = 0; i < size; i++) {
      ((Observable)this.observables.get(i)).deleteObserver(this);
    }
    this.observables = null;
    // The handler is nulled only after the observers are removed, because update posts through it.
    this.handler = null;
    super.release();
  }

  protected final boolean showView() {
    LayoutInflater inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
    SizeChangeCatchableLinearLayout rootView;
    // Returns false without touching the view stack when the page layout cannot be inflated.
    if ((rootView = (SizeChangeCatchableLinearLayout)inflater.inflate(2130903138, null)) == null)
    {
      return false;
    }

    TextView titleView;
    if ((titleView = (TextView)rootView.findViewById(android.R.id.title)) != null) {
      titleView.setText(this.title);
    }
    FrameLayout contents = (FrameLayout)rootView.findViewById(2131427787);

    if (contents == null)
    {
      throw new RuntimeException("PublisPreferenceScreen : showView() couldn't find \"setting_preference_contents\"");
    }

    ListView listView;
    if ((listView = (ListView)inflater.inflate(2130903132, null)) == null)
    {
      throw new RuntimeException("PublisPreferenceScreen : showView() couldn't inflate \"setting_listview\"");
    }

    contents.addView(listView);
    // Row clicks go to onItemClick, which forwards them to that row's preference.
    listView.setOnItemClickListener(this);
    listView.setAdapter(this.listAdapter);

    contents.setFocusable(true);
    contents.setFocusableInTouchMode(true);
    contents.requestFocus();
    // The page replaces the current top view and becomes the new top of the stack.
    SettingActivity.pushView(this.activity, rootView);
    return true;
  }

  /**
   * オブザーバのステータス更新時に呼び出されます。
   */
  @Override
  public void update(Observable observable, Object data) {
    // update runs on whichever thread notifies, so the scan is posted to the handler's thread
    // instead of running here.
    this.handler.post(new SettingActivity$PublisPreferenceScreen$1(this, observable, data));
  }
}
