// Stand-in for the app store's in-app billing interface (com.android.vending.billing.IInAppBillingService,
// normally generated from the store's AIDL file), which no registry serves: the three calls the app's
// IabHelper makes, and a Stub for a service in the same process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The store's billing service, version 3 of its API.
 */
public interface IInAppBillingService extends IInterface {

    /** A response code; 0 when the API version supports the item type for the package. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** A bundle with RESPONSE_CODE and, when it is 0, BUY_INTENT: the store's purchase screen. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /** A response code; 0 when the purchase of this token was consumed. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * Base of a service implementation; {@link #asInterface} hands a binder of this process back as the service.
     */
    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
