/*
 * List adapter that shows each registered device as its model name and a creation date. It keeps
 * the list it was given rather than a copy, so removeDevice also changes the caller's list, and
 * the view reflects it after notifyDataSetChanged. Dates are parsed with the DateUtils format and
 * reformatted behind a prefix from resources; a date that fails to parse shows "error".
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AccountAuthDeviceListLayout$RegisteredDeviceListAdapter extends BaseAdapter {

    public AccountAuthDeviceListLayout$RegisteredDeviceListAdapter(final AccountAuthDeviceListLayout deviceList, final Context context, final ArrayList devices) {
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.devices = devices;
        layout = deviceList;
        
        // The prefix is resolved once here rather than on every row.
        dateLabelPrefix = deviceList.getResources().getString(2131231584);
    }

    private final LayoutInflater inflater;
    private final ArrayList devices;
    final AccountAuthDeviceListLayout layout;
    private final String dateLabelPrefix;

    /**
     * Removes only the first device with a matching id and stops; an unknown id leaves the list
     * unchanged. Callers must then call notifyDataSetChanged, as the layout's refreshList does.
     */
    public final void removeDevice(String deviceId) {
        for (int i = 0; i < devices.size(); i++) {
            AccountAuthConnection.ListDevicesResponseData.RegisteredDevice device =
                (AccountAuthConnection.ListDevicesResponseData.RegisteredDevice)devices.get(i);
            // Each entry's deviceId must be non-null, since equals is called on it, and every
            // element must be a RegisteredDevice for the cast to succeed.
            if (device.deviceId.equals(deviceId)) {
                devices.remove(i);
                break;
            }
        }
    }

    public int getCount() {
        return devices.size();
    }

    public Object getItem(int i) {
        return devices.get(i);
    }

    /**
     * The position doubles as the id, so ids shift after a removal.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise inflates a new one.
        if (view == null) {
            view = inflater.inflate(2130903044, null);
        }

        AccountAuthConnection.ListDevicesResponseData.RegisteredDevice device =
                (AccountAuthConnection.ListDevicesResponseData.RegisteredDevice)devices.get(position);

        TextView deviceView = (TextView)view.findViewById(R.id.comm_activity_listitem_storage_name_textView);
        if (deviceView != null) {
            deviceView.setText(device.deviceModel);
        }
        
        TextView dateView = (TextView)view.findViewById(R.id.comm_activity_listitem_storage_dayinfo_textView);
        if(dateView != null) {
            SimpleDateFormat formatfrom = DateUtils.getFormat();
            // With three year letters SimpleDateFormat still prints a four-digit year in full,
            // since only exactly two letters truncate it.
            SimpleDateFormat formatto = new SimpleDateFormat("yyy/MM/dd");
            try {
                Date date = formatfrom.parse(device.createdAt);
                StringBuffer sb = new StringBuffer();
                sb.append(dateLabelPrefix);
                sb.append(formatto.format(date));
                dateView.setText(sb.toString());
            } catch (ParseException parseexception) {
                dateView.setText("error");
            }
        }
        return view;
    }
}
