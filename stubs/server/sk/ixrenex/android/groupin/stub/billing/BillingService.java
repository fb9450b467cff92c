// Stand-in for the app store's in-app billing service, which the system binds for the intent
// com.android.vending.billing.InAppBillingService.BIND in package com.android.vending, and for the
// store's purchase screen behind the BUY_INTENT it hands out. It answers unpaid unless a test sets
// it to paid.
package sk.ixrenex.android.groupin.stub.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's billing binder. A test makes it reachable as the system would bind it (under Robolectric:
 * {@code shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(BillingService.bindIntent(), ...)}),
 * runs the purchase screen that the app starts from the BUY_INTENT, and hands the app
 * {@link #purchaseResult(Intent)} as that screen's result ({@link Activity#RESULT_OK}).
 */
public class BillingService extends IInAppBillingService.Stub {

    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    /** The store's "fatal error during the API action", its answer to an unpaid purchase. */
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;

    private final Set<String> unconsumedTokens = ConcurrentHashMap.newKeySet();

    private volatile boolean paid;

    private KeyPair keys;

    public BillingService(Context context) {
        this.context = context;
    }

    /** The intent the app binds the store's billing service with. */
    public static Intent bindIntent() {
        return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    }

    /** From now on purchases are paid (signed with a key of this store's own) or unpaid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion <= 3 && "inapp".equals(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        final Intent purchaseScreen = new Intent(PURCHASE_ACTION).setPackage("com.android.vending")
                .putExtra("packageName", packageName).putExtra("productId", sku).putExtra("developerPayload", developerPayload);
        final Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    /**
     * What the purchase screen started with this intent returns with RESULT_OK: unpaid, the store's error; paid,
     * the purchase data and its signature.
     */
    public Intent purchaseResult(Intent purchaseScreen) throws GeneralSecurityException, JSONException {
        if (!paid) {
            return new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
        }
        final String token = UUID.randomUUID().toString();
        final String data = new JSONObject()
                .put("orderId", "GPA." + token)
                .put("packageName", purchaseScreen.getStringExtra("packageName"))
                .put("productId", purchaseScreen.getStringExtra("productId"))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", purchaseScreen.getStringExtra("developerPayload"))
                .put("purchaseToken", token)
                .toString();
        final Signature signature = Signature.getInstance("SHA1withRSA");
        synchronized (this) {
            signature.initSign(keys().getPrivate());
        }
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        unconsumedTokens.add(token);
        return new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return unconsumedTokens.remove(purchaseToken) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    private KeyPair keys() throws GeneralSecurityException {
        if (keys == null) {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        return keys;
    }
}
