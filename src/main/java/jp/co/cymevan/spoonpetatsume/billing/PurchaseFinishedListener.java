package jp.co.cymevan.spoonpetatsume.billing;

/**
 * Told how a purchase ended; purchase is null on a failure.
 */
public interface PurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
