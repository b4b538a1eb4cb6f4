/*
 * Receives the inventory query result started by InventoryQueryTask. On success it stores the
 * inventory in BillingManager, applies and consumes the first owned purchase found in skus order,
 * then sets result code 0; on failure it sets code 1.
 */
package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.spoonpetatsume.billing.BillingResult;
import jp.co.cymevan.spoonpetatsume.billing.Inventory;
import jp.co.cymevan.spoonpetatsume.billing.Purchase;
import jp.co.cymevan.spoonpetatsume.billing.QueryInventoryListener;

final class InventoryListener implements QueryInventoryListener {
	final InventoryQueryTask task;

	InventoryListener(InventoryQueryTask task) {
		this.task = task;
	}

	@Override
	public final void onInventoryResult(BillingResult result, Inventory inventory) {
		if (!result.isFailure()) {
			task.billing.inventory = inventory;
			for (int i = 0; i < task.billing.skus.length; i++) {
				String sku = task.billing.skus[i];
				Purchase purchase = (Purchase) inventory.purchaseMap.get(sku);
				if (purchase != null) {
					task.billing.game.applyPurchase(purchase.productId);
					task.billing.game.activity.resultHandler.consumeAsync(purchase, task.billing.game.activity.backListener);
					// Only one purchase is handled per query; if the second and fourth ids are
					// both owned, only the second is applied.
					break;
				}
			}
			task.billing.setResultCode(0);
		} else {
			new StringBuilder("result:").append(result);
			task.billing.setResultCode(1);
		}
	}
}
