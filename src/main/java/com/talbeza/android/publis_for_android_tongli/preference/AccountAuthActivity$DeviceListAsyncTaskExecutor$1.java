/*
 * Connection callback for a device-list request: it stores the response, cast to
 * ListDevicesResponseData, and the result code on the executor, then notifies its observers with
 * the response. setChanged must come first, because Observable skips notification while its
 * changed flag is unset.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

class AccountAuthActivity$DeviceListAsyncTaskExecutor$1 implements AccountAuthConnection.ConnectionResultListener {
    AccountAuthActivity$DeviceListAsyncTaskExecutor$1(AccountAuthActivity$DeviceListAsyncTaskExecutor executor) {
        this.executor = executor;
    }

    final AccountAuthActivity$DeviceListAsyncTaskExecutor executor;

    @Override
    public final void onResult(String connectionPath, int resultCode, Object data)
    {
        executor.listDevicesResponse = (AccountAuthConnection.ListDevicesResponseData)data;
        executor.resultCode = resultCode;
        executor.setChanged();
        executor.notifyObservers(executor.listDevicesResponse);
        executor.clearChanged();
    }
}
