package jp.co.cymevan.spoonpetatsume.billing;

/**
 * Told the result of an inventory query.
 */
public interface QueryInventoryListener {
	void onInventoryResult(BillingResult result, Inventory inventory);
}
