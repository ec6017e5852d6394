/*
 * Posts signed receipt data in the background through MGConnectionManager.postReceipt. On the main
 * thread, it parses a successful JSON body into BillingPurchaseResult.PurchasedData entries for
 * the listener.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.AsyncTask;

import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingPurchaseResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MGTaskManager$VerifyReceiptTask
        extends AsyncTask
{
    final MGTaskManager manager;

    private final MGTaskManager$VerifyReceiptListener listener;

    public MGTaskManager$VerifyReceiptTask(MGTaskManager manager, MGTaskManager$VerifyReceiptListener listener)
    {
        super();

        this.manager = manager;
        this.listener = listener;
    }

    private MGConnectionManager$MGResponse requestVerification(String[] arrayOfString) {
        String userId;
        String packageName;
        String signedData;
        MGConnectionManager$MGResponse ret = null;
        // Exactly three parameters are expected: user id, package name and signed data. Otherwise
        // no request is made.
        if (arrayOfString.length != 3) {
            return ret;
        }

        userId = arrayOfString[0];
        packageName = arrayOfString[1];
        signedData = arrayOfString[2];
        try {
            // The manager's client id and two fixed strings complete the request. Any exception is
            // swallowed and ret stays null.
            ret = MGConnectionManager.postReceipt(userId, packageName, signedData, manager.clientId, "MV55", "1.2.0");
        }
        catch (Exception localException) {
        }
        return ret;
    }

    @Override
    protected Object doInBackground(Object[] anyParam) {
        return requestVerification((String[])anyParam);
    }

    @Override
    protected void onPostExecute(Object anyResult) {
        MGConnectionManager$MGResponse ret = (MGConnectionManager$MGResponse)anyResult;
        // Without a response, the listener gets -4 and a null list.
        int resultCode = -4;
        ArrayList results = null;
        if (ret != null) {
            resultCode = MGConnectionManager.parseResultCode(ret.resultCode);
            // The body is parsed only when the code is 0, so every other code yields a null list.
            if (resultCode == 0) {
                results = new ArrayList();
                // The body bytes become a String in the platform default charset. The tokener then
                // reads one JSON value, which is cast to JSONArray.
                JSONTokener parser = new JSONTokener(new String(ret.body));
                try
                {
                    JSONArray purchaseDataArray = (JSONArray)parser.nextValue();


                    // Each element needs content_id and purchaseState. A missing or mistyped field
                    // throws JSONException, which ends the loop but keeps the entries already
                    // added.
                    for (int i = 0; i < purchaseDataArray.length(); i++)
                    {
                        JSONObject purchaseData = purchaseDataArray.getJSONObject(i);
                        String msg_contentId = purchaseData.getString("content_id");
                        int msg_purchaseState = purchaseData.getInt("purchaseState");

                        BillingPurchaseResult.PurchasedData data = new BillingPurchaseResult.PurchasedData(msg_contentId, msg_purchaseState);
                        results.add(data);
                    }
                }
                catch (JSONException e) {
                }
            }
        }
        this.listener.onReceiptVerified(resultCode, results);
    }
}
