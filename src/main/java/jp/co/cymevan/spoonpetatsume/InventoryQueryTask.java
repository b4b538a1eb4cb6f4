/*
 * Starts an asynchronous inventory refresh covering every id in BillingManager.skus. It checks the
 * helper is live and set up, begins an async operation, then runs InventoryFetcher on a new
 * thread; results come back through a Handler created in run, so run must execute on a thread with
 * a Looper.
 */
package jp.co.cymevan.spoonpetatsume;

import android.os.Handler;

import java.util.Arrays;
import java.util.List;

import jp.co.cymevan.spoonpetatsume.billing.BillingHelper;
import jp.co.cymevan.spoonpetatsume.billing.InventoryFetcher;

final class InventoryQueryTask implements Runnable {
	final BillingManager billing;

	InventoryQueryTask(BillingManager billing) {
		this.billing = billing;
	}

	@Override
	public final void run() {
		List additionalSkuList = Arrays.asList(billing.skus);
		BillingHelper inventoryHelper = billing.game.activity.resultHandler;
		InventoryListener inventoryListener = new InventoryListener(this);
		Handler handler2 = new Handler();
		inventoryHelper.ensureNotDisposed();
		inventoryHelper.ensureSetUp("queryInventory");
		inventoryHelper.beginAsync("refresh inventory");
		new Thread(new InventoryFetcher(inventoryHelper, additionalSkuList, inventoryListener, handler2)).start();
	}
}
