/*
 * Observable wrapper for one device-list request. request sends it through the activity's
 * connection and returns this, so a caller can chain addObserver; the result listener later stores
 * the response and code here and notifies the observers.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import java.util.Observable;
import java.util.Observer;

public class AccountAuthActivity$DeviceListAsyncTaskExecutor extends Observable {
    protected AccountAuthActivity$DeviceListAsyncTaskExecutor(final AccountAuthActivity activity) {
        this.activity = activity;
        listDevicesResponse = null;
    }
    
    final AccountAuthActivity activity;
    AccountAuthConnection.ListDevicesResponseData listDevicesResponse;
    int resultCode;

    public final AccountAuthActivity$DeviceListAsyncTaskExecutor request(
            String userId, String pass) {
        // Cleared first so hasResult stays false until this request's response arrives.
        listDevicesResponse = null;
        activity.connection.sendRequestListDevices(userId, pass,
                new AccountAuthActivity$DeviceListAsyncTaskExecutor$1(this));
        return this;
    }

    public final boolean hasResult() {
        return listDevicesResponse != null;
    }
    
    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        // Replays a stored response to an observer added after it arrived, so subscribing late
        // still delivers the result.
        if (listDevicesResponse != null) {
            observer.update(this, listDevicesResponse);
        }
    }

    // Re-declared so the result listener in this package can call them.
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    @Override
    protected synchronized void clearChanged() {
        super.clearChanged();
    }
}
