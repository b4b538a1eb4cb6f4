/*
 * Keeps the product ids with their prices, the inventory from the last successful query, and a
 * state that PurchaseTask switches on. getPrice searches skus and returns the price at the same
 * index, or -1 if absent; getPriceText reads the loaded inventory's details map and gives null
 * until it is loaded or when the id is missing, which isOwned relies on.
 */
package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.spoonpetatsume.billing.Inventory;
import jp.co.cymevan.spoonpetatsume.billing.SkuDetails;

public final class BillingManager {
	/**
	 * Null until InventoryListener stores a query result; volatile so reads from other threads see
	 * the assignment.
	 */
	volatile Inventory inventory;
	String status;
	String[] skus = { "spoonpetatsume_1", "spoonpetatsume_2" ,"spoonpetatsume__3", "spoonpetatsume_4" };
	private int[] prices = {50, 120, 200, 300};
	final String[] itemTitles = { "50金汤匙", "120金汤匙", "200金汤匙","300金汤匙" };
	int[] itemCodes = { 97, 99, 101, 103 };
	GameScene game;
	private GlGraphics helper;
	int state;

	public BillingManager(GameScene game) {
		this.game = game;
		helper = game.canvas;
		state = 8;
	}
	
	public final int getPrice(String item){
		for(int i=0;i<skus.length;i++){
			if(skus[i].equals(item)) return prices[i];
		}
		return -1;
	}

	final void postToUi(final Runnable runnable) {
		game.activity.runOnUiThread(runnable);
	}

	public final boolean isInventoryLoaded() {
		return inventory != null;
	}

	public final boolean isOwned(int index) {
		return getPriceText(skus[index]) != null;
	}

	final String getPriceText(String sku) {
		String result;
		if (!isInventoryLoaded()) {
			result = null;
		} else {
			SkuDetails skuDetails = (SkuDetails) inventory.skuDetailsMap.get(sku);
			result = skuDetails == null ? null : skuDetails.price;
		}
		return result;
	}

	public final void setResultCode(int code) {
		game.activity.adState = code;
		if (code == -1)
			game.activity.waitingResult = true;
		else
			game.activity.waitingResult = false;
	}
}
