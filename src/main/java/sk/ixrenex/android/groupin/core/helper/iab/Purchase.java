package sk.ixrenex.android.groupin.core.helper.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON purchase data, whose signature IabHelper has
 * checked.
 */
public class Purchase {

	private final String mPackageName;

	private final String mSku;

	private final String mToken;

	Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mPackageName = json.optString("packageName");
		mSku = json.optString("productId");
		mToken = json.optString("purchaseToken");
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}
}
