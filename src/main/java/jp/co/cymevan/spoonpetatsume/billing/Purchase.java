package jp.co.cymevan.spoonpetatsume.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in its JSON purchase data.
 */
public final class Purchase {
	public final String productId;
	final String token;

	Purchase(String json) throws JSONException {
		JSONObject purchase = new JSONObject(json);
		productId = purchase.optString("productId");
		token = purchase.optString("purchaseToken");
	}
}
