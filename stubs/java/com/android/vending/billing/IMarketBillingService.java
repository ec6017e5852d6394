package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Android Market in-app billing service (API 1), the host service that the Market
 * app bound with com.android.vending.billing.MarketBillingService.BIND. No registry serves it and
 * no current host runs it. It keeps no purchases and answers unpaid: CHECK_BILLING_SUPPORTED gets
 * RESPONSE_CODE 0 (billing supported); every other request gets 1 (user canceled) with no
 * REQUEST_ID and no PURCHASE_INTENT, so nothing is bought, restored or confirmed.
 * Stub.asInterface gives a binder's own local service, else this unpaid answer. Only a test's own
 * call to answerNext makes it answer otherwise.
 */
public interface IMarketBillingService extends IInterface {

    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        /** The last request the unpaid stand-in got. */
        public static Bundle lastRequest;
        private static Bundle nextAnswer;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMarketBillingService asInterface(IBinder binder) {
            IInterface local = (binder == null) ? null : binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMarketBillingService) {
                return (IMarketBillingService) local;
            }
            // Code generated from AIDL gives null for a null binder, and otherwise a proxy that
            // sends each request through that binder. Here both cases get this local answer, and
            // its asBinder gives null.
            return new IMarketBillingService() {
                public Bundle sendBillingRequest(Bundle request) {
                    return answer(request);
                }

                public IBinder asBinder() {
                    return null;
                }
            };
        }

        /** For tests: the next request gets this answer instead of the unpaid one. */
        public static synchronized void answerNext(Bundle answer) {
            nextAnswer = answer;
        }

        static synchronized Bundle answer(Bundle request) {
            lastRequest = request;
            Bundle answer = nextAnswer;
            nextAnswer = null;
            if (answer == null) {
                answer = new Bundle();
                boolean check = "CHECK_BILLING_SUPPORTED".equals(request.getString("BILLING_REQUEST"));
                answer.putInt("RESPONSE_CODE", check ? 0 : 1);
            }
            return answer;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
