package jp.co.cymevan.spoonpetatsume.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases and the item details, each by item id.
 */
public final class Inventory {
	public final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
	public final Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
}
