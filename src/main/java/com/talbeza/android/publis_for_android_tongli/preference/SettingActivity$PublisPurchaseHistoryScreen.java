/*
 * A preference whose click opens the purchase history page. Each click builds a new
 * PurchaseHistoryView, gives it the application's managers and a StoreViewBuilder$BuildViewInfo
 * made from them, and pushes it onto the activity's view stack. It keeps the base row and has
 * viewType 3.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$BuildViewInfo;

class SettingActivity$PublisPurchaseHistoryScreen extends SettingActivity$PublisPreference
{
  private final View contentView = null;
  private final ListView listView = null;
  private final TextView messageView = null;
  private final MGPurchaseContentsManager purchaseManager;

  public SettingActivity$PublisPurchaseHistoryScreen(SettingActivity activity, Context context, AttributeSet attrs)
  {
    super(activity, context, attrs);
    this.activity = activity;

    // Managerをフィールド変数に保持
    this.purchaseManager = ((PBApplication)activity.getApplication()).getPurchaseContentsManager();
    this.viewType = 3;
  }

  @Override
  public final void onClick(View view) {
    // No earlier view is reused, so each click stacks a fresh page, which the back key later
    // unwinds through onKeyDown.
    PurchaseHistoryView historyView = new PurchaseHistoryView(this.context);
    PBApplication application = (PBApplication)this.activity.getApplication();
    historyView.setManagers(application.getPurchaseContentsManager(), application.getDatabaseManager(), application.getFileManager(), application.getDownloadServiceManager(), application.getSyncManager());

    historyView.setBuildViewInfo(new StoreViewBuilder$BuildViewInfo(this.context, application.getDownloadManager(), application.getFileManager(), application.getDatabaseManager(), application.getPurchaseContentsManager(), application.getDownloadServiceManager(), application.getTaskManager(), application.getNetworkConnection(), application.getAccountManager(), application.getSyncManager()));

    // While the view has detail views, the activity's back handling calls closeTopView on it
    // instead of popping it.
    SettingActivity.pushView(this.activity, historyView);
  }

  final SettingActivity activity;
}
