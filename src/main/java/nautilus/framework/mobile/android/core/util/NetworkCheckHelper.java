/*
 * Answers connectivity questions through the system ConnectivityManager. The manager is fetched
 * once in the constructor and queried fresh on each call. getNetworkConnectionTypeAsEnum sorts the
 * active network's type into four coarse categories. The SIM text comes from the code that
 * getSimState returns.
 */
package nautilus.framework.mobile.android.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class NetworkCheckHelper {

	public enum ConnectionType {
		WIFI, MOBILE, OTHER, DISCONNECTED
	}

	private ConnectivityManager connectivityManager;

	@Inject
	private NetworkCheckHelper(Context appContext) {
		connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isNetworkConnected() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return ((networkInfo != null) && (networkInfo.isConnected()));
	}

	public ConnectionType getNetworkConnectionTypeAsEnum() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// The active network is queried twice, here and inside isNetworkConnected. The null check
		// keeps the switch below from running on a missing network.
		if ((isNetworkConnected() == false) || (info == null)) {
			return ConnectionType.DISCONNECTED;
		}
		// WIMAX counts as WIFI, and Bluetooth and Ethernet count as OTHER. Any other connected
		// type falls to DISCONNECTED.
		switch (info.getType()) {
		case ConnectivityManager.TYPE_MOBILE:
			return ConnectionType.MOBILE;
		case ConnectivityManager.TYPE_BLUETOOTH:
		case ConnectivityManager.TYPE_ETHERNET:
			return ConnectionType.OTHER;
		case ConnectivityManager.TYPE_WIFI:
		case ConnectivityManager.TYPE_WIMAX:
			return ConnectionType.WIFI;
		default:
			return ConnectionType.DISCONNECTED;
		}
	}

	private boolean isOnCdma() {
		return false;
	}
	
	private int getSimState() {
		return 0;
	}

	/**
	 * Returns current status of sim card
	 */
	public String getSimStateAsString() {
		// Any code not listed here, including 0, returns "SIM_STATE_UNKNOWN".
		switch (getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			return "SIM_STATE_ABSENT";
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			return "SIM_STATE_NETWORK_LOCKED";
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			return "SIM_STATE_PIN_REQUIRED";
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			return "SIM_STATE_PUK_REQUIRED";
		case TelephonyManager.SIM_STATE_READY:
			return "SIM_STATE_READY";
		default:
			return "SIM_STATE_UNKNOWN";
		}
	}

	public String getNetworkOperatorCode() {
		return null;
	}

	public String getNetworkOperatorName() {
		return null;
	}

	public String getSimOperatorCode() {
		return null;
	}

	public String getSimOperatorName() {
		return null;
	}
}
