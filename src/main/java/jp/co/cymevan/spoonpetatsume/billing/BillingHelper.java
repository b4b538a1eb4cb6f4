package jp.co.cymevan.spoonpetatsume.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service (version 3): binds it, queries the inventory (through
 * InventoryFetcher), takes the result of a purchase that PurchaseTask launched, and consumes. Every
 * purchase is checked against the signature made with the public key it is given; one that doesn't
 * verify is not handed on. One asynchronous operation runs at a time.
 */
public final class BillingHelper {
	public Context context;
	public IInAppBillingService service;
	public boolean setUpDone;
	public boolean subscriptionsSupported;
	/** Set by PurchaseTask before it launches the purchase screen, read back by handleResult. */
	public int requestCode;
	public PurchaseFinishedListener purchaseListener;
	public String purchaseItemType;

	private final String publicKey;
	private volatile boolean asyncInProgress;
	private String asyncOperation = "";

	private static final String[] RESPONSE_DESCRIPTIONS = { "0:OK", "1:User canceled", "2:Service unavailable",
			"3:Billing unavailable", "4:Item unavailable", "5:Developer error", "6:Error", "7:Item already owned",
			"8:Item not owned" };

	public BillingHelper(Context context, String publicKey) {
		this.context = context;
		this.publicKey = publicKey;
	}

	/**
	 * Binds the store's billing service. setUpDone turns true once the service answers that it
	 * supports in-app items. BillingListener declares no callback, so nothing is reported to it.
	 */
	public void startSetup(BillingListener listener) {
		ensureNotDisposed();
		if (setUpDone)
			throw new IllegalStateException("Billing helper is already set up.");
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		context.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				try {
					String packageName = context.getPackageName();
					setUpDone = service.isBillingSupported(3, packageName, "inapp") == 0;
					subscriptionsSupported = service.isBillingSupported(3, packageName, "subs") == 0;
				} catch (RemoteException e) {
					setUpDone = false;
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	/** The game never disposes of its helper: the binding lasts as long as the process. */
	public void ensureNotDisposed() {
	}

	public void ensureSetUp(String operation) {
		if (!setUpDone)
			throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
	}

	public void beginAsync(String operation) {
		if (asyncInProgress)
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		asyncOperation = operation;
		asyncInProgress = true;
	}

	public void endAsync() {
		asyncOperation = "";
		asyncInProgress = false;
	}

	/**
	 * Takes the purchase screen's result. Returns false when requestCode is not the purchase's.
	 * Otherwise the listener gets the purchase, or null with a failure: canceled, an error
	 * response, or data whose signature doesn't verify.
	 */
	public boolean handleResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode)
			return false;
		ensureNotDisposed();
		ensureSetUp("handleActivityResult");
		endAsync();
		BillingResult result;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new BillingResult(-1005, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			result = new BillingResult(-1006, "Unknown purchase response.");
		} else if (getResponseCode(data.getExtras()) != 0) {
			result = new BillingResult(getResponseCode(data.getExtras()), "Problem purchasing item.");
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (!verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				result = new BillingResult(-1003, "Signature verification failed.");
			} else {
				try {
					purchase = new Purchase(purchaseData);
					result = new BillingResult(0, "Success");
				} catch (JSONException e) {
					result = new BillingResult(-1002, "Failed to parse purchase data.");
				}
			}
		}
		if (purchaseListener != null)
			purchaseListener.onPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Consumes the purchase on a background thread. BillingCallback declares no callback, so
	 * nothing is reported to it.
	 */
	public void consumeAsync(final Purchase purchase, BillingCallback listener) {
		ensureNotDisposed();
		ensureSetUp("consume");
		beginAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				try {
					service.consumePurchase(3, context.getPackageName(), purchase.token);
				} catch (RemoteException e) {
				}
				endAsync();
			}
		}).start();
	}

	/** True only when signature is the data's SHA1withRSA signature under the public key. */
	boolean verify(String data, String signature) {
		if (data == null || signature == null)
			return false;
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			verifier.update(data.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// A missing or malformed key or signature verifies nothing.
			return false;
		}
	}

	/** A bundle without a response code means OK. */
	public static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		return code == null ? 0 : ((Number) code).intValue();
	}

	public static String getResponseDescription(int code) {
		return code >= 0 && code < RESPONSE_DESCRIPTIONS.length ? RESPONSE_DESCRIPTIONS[code]
				: code + ":Billing helper error";
	}
}
