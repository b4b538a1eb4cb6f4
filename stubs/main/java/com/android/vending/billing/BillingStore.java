package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the store's in-app billing service (the store can't be had here). It answers
 * unpaid: every item asked for has details, no purchase is owned, and a purchase ends at once with
 * response 1 (user canceled). Only a test's own call to setPaid makes it answer otherwise.
 */
public final class BillingStore implements IInAppBillingService {

    private static String purchaseData;
    private static String signature;
    private static PendingIntent buyIntent;

    /**
     * For tests only: the store owns the purchase with this JSON data and signature until it is
     * consumed, and a purchase returns buyIntent. Nulls bring back the unpaid answers.
     */
    public static void setPaid(String data, String dataSignature, PendingIntent intent) {
        purchaseData = data;
        signature = dataSignature;
        buyIntent = intent;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
            details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type) + "}");
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", buyIntent == null ? 1 : 0);
        bundle.putParcelable("BUY_INTENT", buyIntent);
        return bundle;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        if (purchaseData != null) {
            data.add(purchaseData);
            signatures.add(signature);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (purchaseData == null)
            return 8;
        purchaseData = null;
        signature = null;
        return 0;
    }
}
