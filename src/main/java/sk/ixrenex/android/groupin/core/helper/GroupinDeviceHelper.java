/*
 * Answers two registration questions from a persistent cache passed in by the caller. It also
 * builds a semicolon-separated device description from build constants and the screen size
 * reported by the injected DeviceInfo.
 */
package sk.ixrenex.android.groupin.core.helper;

import android.annotation.SuppressLint;
import android.os.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.util.DeviceInfo;

import sk.ixrenex.android.groupin.core.cache.CacheId;

@Singleton
public class GroupinDeviceHelper {

	@Inject
	private DeviceInfo deviceInfo;

	/**
	 * Determines whether a device UID is already stored in the cache.
	 */
	public boolean isDeviceRegistered(@Persistent final Cache cache) {
		return cache.get(CacheId.DEVICE_UID, String.class) != null;
	}

	/**
	 * True when no GCM registration ID is cached yet, the reverse kind of test to
	 * isDeviceRegistered.
	 */
	public boolean isGcmRegistrationNeeded(@Persistent final Cache cache) {
		return cache.get(CacheId.GCM_REGISTRATION_ID, String.class) == null;
	}

	@SuppressLint("DefaultLocale")
	public String getDeviceSpecification() {
		// Eight fields joined by semicolons, the last being width x height, so a 1080 by 1920
		// screen ends the string with 1080x1920.
		return String.format("%s;%s;%s;%s;%s;%s;%dx%d", "aldabra", "7.6.2", "Android", Build.VERSION.RELEASE, Build.MANUFACTURER,
				Build.MODEL, this.deviceInfo.getScreenWidth(), this.deviceInfo.getScreenHeight());
	}
}
