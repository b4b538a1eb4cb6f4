/*
 * Reacts to a finished purchase flow by setting GActivity's adState and clearing its waitingResult
 * flag.
 */
package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.spoonpetatsume.billing.BillingResult;
import jp.co.cymevan.spoonpetatsume.billing.Purchase;
import jp.co.cymevan.spoonpetatsume.billing.PurchaseFinishedListener;

final class AdResultListener implements PurchaseFinishedListener {
	
	final GActivity activity;
	AdResultListener(GActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void onPurchaseFinished(BillingResult result, Purchase purchase) {
        // On failure adState becomes 1, and nothing is applied or consumed.
        if (result.isFailure()) {
            activity.adState = 1;
            activity.waitingResult = false;
            return;
        }
        // A successful result can still arrive without a purchase, and then only the reset below
        // runs. Otherwise the product is applied to the game view before the purchase is handed to
        // consumeAsync.
        if (purchase != null) {
            activity.gameView.applyPurchase(purchase.productId);
            activity.resultHandler.consumeAsync(purchase, activity.backListener);
        }
        activity.adState = 0;
        activity.waitingResult = false;
    }
}
