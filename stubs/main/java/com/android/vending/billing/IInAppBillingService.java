package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the store's in-app billing service interface, version 3 (the store can't be had
 * here). Only the members that the billing helper and PurchaseTask call; the answers come from
 * BillingStore.
 */
public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub {
        /** Whatever binder the bind gives, the store that answers is the stand-in. */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new BillingStore();
        }
    }
}
