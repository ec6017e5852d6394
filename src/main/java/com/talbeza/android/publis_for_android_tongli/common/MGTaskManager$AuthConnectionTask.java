/*
 * Runs both authenticate and addUser in the background. It sends five string parameters, plus the
 * manager's client id and client key, through MGConnectionManager.authConnect. The raw result code
 * then goes to the listener on the main thread.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.AsyncTask;

class MGTaskManager$AuthConnectionTask
        extends AsyncTask
{
    private String action;
    final MGTaskManager manager;
    private final MGTaskManager$AuthConnectionListener listener;

    public MGTaskManager$AuthConnectionTask(MGTaskManager manager, MGTaskManager$AuthConnectionListener listener)
    {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] someParam) {
        String[] params = (String[])someParam;
        // Exactly five parameters are expected, with the action first. Any other count returns
        // null, which the listener receives as a null code.
        if (5 != params.length) {
            return null;
        }
        this.action = params[0];
        MGConnectionManager$MGResponse ret = MGConnectionManager.authConnect(params[0], params[1], params[2], params[3], params[4], this.manager.clientId, this.manager.clientKey);
        return ret;
    }

    @Override
    protected void onCancelled() {
        // A cancelled task reports the fixed code "L04" instead of a server code.
        if (this.listener != null) {
            this.listener.onAuthResult("L04");
        }
    }

    @Override
    protected void onPostExecute(Object res)
    {
        MGConnectionManager$MGResponse result = (MGConnectionManager$MGResponse)res;
        if (this.listener != null) {
            String resultCode = null;
            if (result != null) {
                resultCode = result.resultCode;
            }
            this.listener.onAuthResult(resultCode);
        }
    }
}
