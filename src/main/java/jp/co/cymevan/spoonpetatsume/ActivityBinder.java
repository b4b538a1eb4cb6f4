/*
 * Keeps a GActivity reference so the activity can be passed where a BillingListener is expected.
 */
package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.spoonpetatsume.billing.BillingListener;

final class ActivityBinder implements BillingListener {
	final GActivity activity;
	ActivityBinder(GActivity act) {
		this.activity = act;
	}
}
