package jp.co.cymevan.spoonpetatsume.billing;

/**
 * The listener of the helper's setup. The game's (ActivityBinder) takes no callback, so it declares
 * none.
 */
public interface BillingListener {
}
