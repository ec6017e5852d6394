/*
 * Linear layout that shows a registered-device list, a status message and a progress bar.
 * onFinishInflate caches the message and progress views, so methods using them work only after
 * inflation from XML. setDeviceList must run before removeDevice or refreshList, because it alone
 * creates the adapter, and only when the list is non-empty.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;

public class AccountAuthDeviceListLayout extends LinearLayout {

  private AccountAuthDeviceListLayout$RegisteredDeviceListAdapter deviceAdapter;
    private ProgressBar progressBar;
    private TextView messageView;

    public AccountAuthDeviceListLayout(Context context) {
        super(context);
    }

    public AccountAuthDeviceListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        messageView = (TextView) findViewById(R.id.comm_activity_total_device_listtip);
        progressBar = (ProgressBar) findViewById(R.id.comm_activity_progressBar);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        ListView listview = (ListView) findViewById(R.id.comm_activity_listView);

        listview.setOnItemClickListener(listener);
    }

    /**
     * With no devices the list is hidden and the empty message shown, and no adapter is created.
     */
    public void setDeviceList(AccountAuthConnection.ListDevicesResponseData data) {
        ListView listview = (ListView) findViewById(R.id.comm_activity_listView);

        if (data.devices.size() > 0) {
            // The adapter holds data.devices itself, so later removals also change the response's
            // list.
            deviceAdapter = new AccountAuthDeviceListLayout$RegisteredDeviceListAdapter(this, getContext(), data.devices);
            listview.setAdapter(deviceAdapter);
            messageView.setText(2131231590);
        } else {
            listview.setVisibility(View.INVISIBLE);
            messageView.setText(2131231591);
        }
    }

    public final void removeDevice(String deviceId) {
        deviceAdapter.removeDevice(deviceId);
    }

    /**
     * Call after removeDevice: redraws the rows and, once the count reaches 0, for example after
     * removing the only device, hides the list and shows the empty message.
     */
    public final void refreshList() {
        deviceAdapter.notifyDataSetChanged();

        if (deviceAdapter.getCount() <= 0) {
            ListView listview = (ListView) findViewById(R.id.comm_activity_listView);
            listview.setVisibility(View.INVISIBLE);
            messageView.setText(2131231591);
        }
    }

    /**
     * Takes View visibility constants such as View.GONE or View.VISIBLE.
     */
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }
}
