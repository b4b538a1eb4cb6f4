/*
 * Starts a purchase of one product id when BillingManager.state is 8, reports result code 1 when
 * it is 10, and does nothing otherwise. In state 8 it asks the billing service for a buy intent
 * and launches it with request code 10001 so the activity result can be matched; every failure
 * path calls endAsync before notifying the listener, closing the helper's async operation.
 */
package jp.co.cymevan.spoonpetatsume;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import jp.co.cymevan.spoonpetatsume.billing.BillingHelper;
import jp.co.cymevan.spoonpetatsume.billing.BillingResult;
import jp.co.cymevan.spoonpetatsume.billing.PurchaseFinishedListener;

final class PurchaseTask implements Runnable {
	final BillingManager billing;
	final String sku;

	PurchaseTask(BillingManager billing, String sku) {
		this.billing = billing;
		this.sku = sku;
	}

	@Override
	public final void run() {
		switch (billing.state) {
		case 8:
			// A null or empty id skips the purchase, with no beginAsync and no listener call.
			if (sku != null && !sku.equals("")) {
				BillingHelper billingHandler = billing.game.activity.resultHandler;
				Activity activity = billing.game.activity;
				String purchaseItem = sku;
				PurchaseFinishedListener purchaseFinishedListener = billing.game.activity.shareListener;
				billingHandler.ensureNotDisposed();
				billingHandler.ensureSetUp("launchPurchaseFlow");
				billingHandler.beginAsync("launchPurchaseFlow");
				if ("inapp".equals("subs") && !billingHandler.subscriptionsSupported) {
					BillingResult result = new BillingResult(-1009, "Subscriptions are not available.");
					billingHandler.endAsync();
					if (purchaseFinishedListener != null) {
						purchaseFinishedListener.onPurchaseFinished(result, null);
					}
					break;
				}
				try {
					new StringBuilder("Constructing buy intent for ").append(purchaseItem).append(", item type: ")
							.append("inapp");
					// API version 3 and the package name identify the caller; the last argument is
					// an empty developer payload.
					Bundle buyIntentBundle = billingHandler.service.getBuyIntent(3, billingHandler.context.getPackageName(), purchaseItem,
							"inapp", "");
					int response = BillingHelper.getResponseCode(buyIntentBundle);
					// A nonzero code means the service refused; the listener receives that code
					// with a null purchase.
					if (response != 0) {
						new StringBuilder("Unable to buy item, Error response: ")
								.append(BillingHelper.getResponseDescription(response));
						billingHandler.endAsync();
						BillingResult result = new BillingResult(response, "Unable to buy item");
						if (purchaseFinishedListener != null) {
							purchaseFinishedListener.onPurchaseFinished(result, null);
						}
						break;
					}
					PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
					new StringBuilder("Launching buy intent for ").append(purchaseItem).append(". Request code: 10001");
					// Stored before launching so the helper can match the later activity result to
					// this request and its listener.
					billingHandler.requestCode = 10001;
					billingHandler.purchaseListener = purchaseFinishedListener;
					billingHandler.purchaseItemType = "inapp";
					// Zero flag masks and values leave the intent's flags unchanged.
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10001, new Intent(),
							Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
							Integer.valueOf(0).intValue());
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
					billingHandler.endAsync();
					BillingResult result = new BillingResult(-1004, "Failed to send intent.");
					if (purchaseFinishedListener != null) {
						purchaseFinishedListener.onPurchaseFinished(result, null);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					billingHandler.endAsync();
					BillingResult result = new BillingResult(-1001, "Remote exception while starting purchase flow");
					if (purchaseFinishedListener != null) {
						purchaseFinishedListener.onPurchaseFinished(result, null);
					}
				}
			}
			break;
		case 10:
			billing.setResultCode(1);
			break;
		default:
			break;
		}
	}
}
