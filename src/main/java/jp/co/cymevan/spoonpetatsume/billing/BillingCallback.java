package jp.co.cymevan.spoonpetatsume.billing;

/**
 * The listener of a consume. The game's (ActivityCallback) takes no callback, so it declares none.
 */
public interface BillingCallback {
}
