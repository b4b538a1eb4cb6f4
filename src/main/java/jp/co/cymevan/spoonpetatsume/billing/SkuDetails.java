package jp.co.cymevan.spoonpetatsume.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the store reports them in JSON; price is the store's display text.
 */
public final class SkuDetails {
	final String productId;
	public final String price;

	SkuDetails(String json) throws JSONException {
		JSONObject details = new JSONObject(json);
		productId = details.optString("productId");
		price = details.optString("price");
	}
}
