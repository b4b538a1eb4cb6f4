package jp.co.cymevan.spoonpetatsume.billing;

/**
 * The outcome of a billing operation: a store response code (0 is OK) or one of the helper's own
 * negative codes, with a message.
 */
public final class BillingResult {
	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isFailure() {
		return response != 0;
	}

	public String toString() {
		return message + " (response: " + BillingHelper.getResponseDescription(response) + ")";
	}
}
