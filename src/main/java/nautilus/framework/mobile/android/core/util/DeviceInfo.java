/*
 * Captures the display size, Android ID and a density bucket name once in the constructor, and
 * serves them next to Build values read on each call. The constructor measures the default display
 * and swaps width and height back to the unrotated orientation. It then reads the secure Android
 * ID and maps densityDpi to a bucket label. The telephony fields hold empty strings.
 */
package nautilus.framework.mobile.android.core.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;

@Singleton
public class DeviceInfo {

	private final String imei;

	private final String deviceSoftwareVersion;

	private final String iccid;

	private final String phoneNumber;

	private final Point screenSize;

	private final String androidId;

	private final String imsi;

	private final String density;

	@Inject
	public DeviceInfo(Context appContext) {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		screenSize = new Point();
		screenSize.set(metrics.widthPixels, metrics.heightPixels);
		// In landscape mode rotated by 90 deg => change the width and height
		int rotation = wm.getDefaultDisplay().getRotation();
		// Example: a display reporting 1920x1080 at ROTATION_90 is stored as 1080x1920. At
		// ROTATION_0 or ROTATION_180 the measured size is kept as is.
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			screenSize.set(screenSize.y, screenSize.x);
		}

		androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		imei = "";
		deviceSoftwareVersion = "";
		iccid = "";
		imsi = "";
		phoneNumber = "";

		// The lookup needs an exact match, so a densityDpi such as 213 is not in the map and falls
		// back to "unknown".
		final Map<Integer, String> densityMap = new ArrayMap<Integer, String>(6);

		densityMap.put(120, "ldpi");
		densityMap.put(160, "mdpi");
		densityMap.put(240, "hdpi");
		densityMap.put(320, "xhdpi");
		densityMap.put(480, "xxhdpi");
		densityMap.put(640, "xxxhdpi");
		String lDensity = densityMap.get(appContext.getResources().getDisplayMetrics().densityDpi);
		if (lDensity == null) {
			lDensity = "unknown";
		}
		density = lDensity;
	}
	
	
	public int getScreenWidth() {
		return screenSize.x;
	}

	public int getScreenHeight() {
		return screenSize.y;
	}

	public String getAndroidId() {
		return this.androidId;
	}

	public String getImei() {
		return imei;
	}

	public String getAndroidVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}
	
	public String getDeviceName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    // The check is case-sensitive. Manufacturer "Acme" with model "Acme X1" returns "Acme X1",
	    // and model "X1" also becomes "Acme X1".
	    if (model.startsWith(manufacturer)) {
	        return model;
	    } else {
	        return manufacturer + " " + model;
	    }
	}

	/**
	 * Returns the software version number
	 * 
	 * @return software version number
	 */
	public String getDeviceSoftwareVersion() {
		return deviceSoftwareVersion;
	}

	public String getIccid() {
		return iccid;
	}

	public String getImsi() {
		return imsi;
	}

	public String getFirmwareVersion() {
		// Returns the numeric API level as text, for example 28 becomes "28".
		return Integer.toString(android.os.Build.VERSION.SDK_INT);
	}

	public String getDensityAsText() {
		return density;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

}
