/*
 * Wraps the store's in-app billing service for one kind of item. startSetup must run first:
 * mService is set only when the service reports in-app billing supported, and while it is null,
 * launchPurchaseFlow and consumeAsync answer with a billing-unavailable result. A purchase runs
 * from launchPurchaseFlow, which keeps the request code and listener, through the hosting activity
 * into handleActivityResult, which verifies the signed purchase data and parses it into a
 * Purchase. dispose unbinds and sets mDisposed, which the connection and consume callbacks check
 * before reporting.
 */
package sk.ixrenex.android.groupin.core.helper.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import roboguice.util.Ln;

/**
 * In-app purchases through the app store's billing service (API version 3): binds the service,
 * starts the store's purchase screen, checks the purchase it returns against the app's public key
 * and consumes it. Results go to the caller's listeners on the main thread.
 */
public class IabHelper {

	/**
	 * Store response codes; any other code the store returns is passed on unchanged in the
	 * IabResult.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * This helper's own failure codes, negative and so apart from the store codes it passes
	 * through.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/**
	 * Application context, so the service binding does not keep the activity that created the
	 * helper alive.
	 */
	private final Context mContext;

	private final String mSignatureBase64;

	private ServiceConnection mServiceConn;

	private IInAppBillingService mService;

	/**
	 * Set by dispose; from then on the connection and consume callbacks stop reporting.
	 */
	private boolean mDisposed;

	/**
	 * Request code of the running purchase; handleActivityResult accepts only results carrying it.
	 */
	private int mRequestCode;

	/**
	 * Listener of the running purchase; it is cleared once a result is handled, so a repeated
	 * result with the same code is refused.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * @param base64PublicKey the app's public key from the store (X.509, Base64); a purchase
	 *                        whose signature it does not verify is refused
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * Binds the store's billing service and checks that it supports in-app items.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection that arrives after dispose is ignored, so the setup listener is not
				// called.
				if (mDisposed) return;
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while setting up billing"));
					return;
				}
				// Only a supported service is kept; otherwise mService stays null and later calls
				// report billing as not set up.
				if (response == BILLING_RESPONSE_RESULT_OK) {
					mService = service;
					listener.onIabSetupFinished(new IabResult(response, "Setup successful"));
				} else {
					listener.onIabSetupFinished(new IabResult(response, "Billing of in-app items not supported"));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// From here, purchases and consumes report billing as not set up until
				// onServiceConnected runs again.
				mService = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// An explicit package makes the bind reach only the store app's billing service.
		serviceIntent.setPackage("com.android.vending");
		// false means no matching service could be bound, so the listener is called at once with
		// code 3.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
		}
	}

	/**
	 * Asks the store for its purchase screen for this item and starts it from the activity with
	 * this request code; the activity must pass the result to {@link #handleActivityResult}.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (mService == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up"), null);
			return;
		}
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A missing response code counts as OK (see responseCode).
			int response = responseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored only after the store accepted the request, so a refused request leaves no
			// pending purchase.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Clears the listener just stored, since no screen started and no result will come
			// back.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the purchase intent"), null);
		} catch (RemoteException e) {
			// Only getBuyIntent throws this, before the listener was stored, so nothing needs
			// clearing.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase"), null);
		}
	}

	/**
	 * Takes the result of the store's purchase screen.
	 *
	 * @return false if the result is not the one of the running purchase
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code return false, so the activity can handle them itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback, so each purchase is reported once.
		mPurchaseListener = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No data in the purchase result"), null);
			return true;
		}
		int response = responseCode(data.getExtras());
		// RESULT_OK with code 0 is a purchase; RESULT_OK with another code reports that code
		// (RESPONSE_CODE 7 gives IabResult 7, "Problem purchasing item"); RESULT_CANCELED is the
		// user backing out; any other result code is unknown.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			// Missing data or a missing signature counts as failed verification.
			if (purchaseData == null || signature == null || !verifySignature(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed"), null);
				return true;
			}
			Purchase purchase;
			try {
				// Parsed only after the signature verifies, so unverified data never becomes a
				// Purchase.
				purchase = new Purchase(purchaseData);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Unreadable purchase data"), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item"), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled"), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response"), null);
		}
		return true;
	}

	/**
	 * Consumes the purchase at the store on a worker thread, so that the item can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Read on the calling thread, so a later dispose or disconnect does not change what this
		// consume uses.
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		// Posts to the main looper, so the listener runs on the main thread whichever thread
		// called.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				if (service == null) {
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up");
				} else {
					try {
						int response = service.consumePurchase(API_VERSION, packageName, purchase.getToken());
						result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
					}
				}
				final IabResult consumeResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// If dispose ran before this post, the result is dropped.
						if (!mDisposed) {
							listener.onConsumeFinished(purchase, consumeResult);
						}
					}
				});
			}
		}, "iab-consume").start();
	}

	/**
	 * Unbinds the billing service; no listener is called after this.
	 */
	public void dispose() {
		// Set first, so callbacks already queued see it.
		mDisposed = true;
		// Null when startSetup was never called, and unbinding is then skipped.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** The store's response code in the bundle; the store leaves it out when it is 0. */
	private static int responseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		// A null bundle or a missing key gives 0; the value is read as a Number, so an Integer or
		// Long both work, e.g. a Long 7 gives 7.
		return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
	}

	/** Whether the signature is the store's SHA1withRSA signature of the data under the app's key. */
	private boolean verifySignature(String signedData, String signature) {
		try {
			// The public key is decoded from Base64 and read as X.509 on every verification.
			PublicKey key = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes(Charset.forName("UTF-8")));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Ln.w(e, "Purchase signature not verified");
			return false;
		}
	}
}
