/*
 * Wraps a GActivity reference as a BillingCallback and declares no methods beyond its constructor.
 */
package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.spoonpetatsume.billing.BillingCallback;

final class ActivityCallback implements BillingCallback {
	
	final GActivity activity;
	ActivityCallback(GActivity activity) {
		this.activity = activity;
	}
}
