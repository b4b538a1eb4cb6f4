/*
 * Fills one Inventory from two store calls, owned purchases first and item details only when that
 * call returned 0, and turns the last code or a caught exception into a BillingResult. run then
 * calls helper.endAsync and posts the listener call to handler, so the listener runs on that
 * handler's thread once the operation has ended. The inventory is passed even on failure, and may
 * then be empty or hold only the entries parsed before the error.
 */
package jp.co.cymevan.spoonpetatsume.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The background part of an inventory query: asks the store for the owned in-app purchases (only
 * those whose signature verifies count) and for the details of the given items, ends the
 * asynchronous operation, and hands the result to the listener on the handler's thread.
 */
public final class InventoryFetcher implements Runnable {
	private final BillingHelper helper;
	private final List<String> skus;
	private final QueryInventoryListener listener;
	private final Handler handler;

	public InventoryFetcher(BillingHelper helper, List<String> skus, QueryInventoryListener listener, Handler handler) {
		this.helper = helper;
		this.skus = skus;
		this.listener = listener;
		this.handler = handler;
	}

	public void run() {
		final Inventory inventory = new Inventory();
		BillingResult result;
		try {
			int response = queryPurchases(inventory);
			// A non-zero purchases code skips the details call and becomes the result's code.
			if (response == 0)
				response = querySkuDetails(inventory);
			result = new BillingResult(response, response == 0 ? "Inventory refresh successful." : "Error refreshing inventory.");
		} catch (RemoteException e) {
			result = new BillingResult(-1001, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			result = new BillingResult(-1002, "Error parsing JSON response while refreshing inventory.");
		}
		helper.endAsync();
		// The anonymous Runnable can capture only a final local, and result is assigned in three
		// branches.
		final BillingResult finalResult = result;
		handler.post(new Runnable() {
			public void run() {
				listener.onInventoryResult(finalResult, inventory);
			}
		});
	}

	private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		Bundle owned = helper.service.getPurchases(3, helper.context.getPackageName(), "inapp", null);
		int response = BillingHelper.getResponseCode(owned);
		if (response != 0)
			return response;
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// The two lists are parallel: signature i belongs to purchase data i. Entries that fail
		// verify are dropped, and a later entry with the same productId replaces an earlier one.
		for (int i = 0; i < data.size(); i++) {
			if (helper.verify(data.get(i), signatures.get(i))) {
				Purchase purchase = new Purchase(data.get(i));
				inventory.purchaseMap.put(purchase.productId, purchase);
			}
		}
		return 0;
	}

	private int querySkuDetails(Inventory inventory) throws RemoteException, JSONException {
		Bundle query = new Bundle();
		// Copied because a Bundle takes only an ArrayList.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle answer = helper.service.getSkuDetails(3, helper.context.getPackageName(), "inapp", query);
		int response = BillingHelper.getResponseCode(answer);
		if (response != 0)
			return response;
		for (String json : answer.getStringArrayList("DETAILS_LIST")) {
			SkuDetails details = new SkuDetails(json);
			inventory.skuDetailsMap.put(details.productId, details);
		}
		return 0;
	}
}
