/*
 * Requests a nonce in the background through MGConnectionManager.requestWithAuthParams. The parsed
 * result code and nonce reach the listener on the main thread.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.AsyncTask;

public class MGTaskManager$CreateNonceTask
        extends AsyncTask
{
    final MGTaskManager manager;
    private final MGTaskManager$CreateNonceListener listener;

    public MGTaskManager$CreateNonceTask(MGTaskManager manager, MGTaskManager$CreateNonceListener listener)
    {
        this.manager = manager;
        this.listener = listener;
    }

    private MGConnectionManager$MGResponse requestNonce(String[] arrayOfString) {
        String clientId;
        String packageName;
        MGConnectionManager$MGResponse ret = null;
        // Exactly two parameters, client id then package name, are expected. Any other count gives
        // a null response.
        if (arrayOfString.length != 2) {
            return ret;
        }

        clientId = arrayOfString[0];
        packageName = arrayOfString[1];
        try {
            // The manager's own client id is sent as the last argument alongside the caller's. Any
            // exception leaves ret null.
            ret = MGConnectionManager.requestWithAuthParams(clientId, packageName, "1.2.0", manager.clientId);
        }
        catch (Exception localException) {
        }
        return ret;
    }

    @Override
    protected Object doInBackground(Object[] high) {
        return requestNonce((String[])high);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        MGConnectionManager$MGResponse ret = (MGConnectionManager$MGResponse)result;
        if (this.listener != null) {
            // These defaults of -4 and -1 are what the listener gets when the request failed or
            // was skipped.
            int resultCode = -4;
            long nonce = -1L;
            if (ret != null) {
                resultCode = MGConnectionManager.parseResultCode(ret.resultCode);
                nonce = ret.nonce;
            }
            this.listener.onNonceResult(resultCode, nonce);
        }
    }
}
