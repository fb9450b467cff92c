/*
 * Reads the app's version code, version name and label from the package manager once, when the
 * object is built, and returns them from getters. Guice's @Singleton keeps one instance per
 * injector, so the lookup runs once.
 */
package nautilus.framework.mobile.android.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import roboguice.util.Ln;

@Singleton
public class ApplicationInfo {

	private final int versionCode;
	private final CharSequence applicationLabel;
	private final String versionName;

	@Inject
	public ApplicationInfo(Context appContext) {
		// These fallbacks stay if a lookup throws NameNotFoundException. If getPackageInfo
		// succeeds but getApplicationInfo fails, the real version values are kept and the label
		// stays "Unknown".
		String lVersionName = "unknown";
		int lVersionCode = 0;
		CharSequence lAppName = "Unknown";
		try {
			PackageManager pm = appContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
			lVersionCode = pi.versionCode;
			lVersionName = pi.versionName;
			android.content.pm.ApplicationInfo appInfo = pm.getApplicationInfo(pi.packageName, 0);
			lAppName = pm.getApplicationLabel(appInfo);
		} catch (PackageManager.NameNotFoundException e) {
			Ln.e(e);
		}
		this.applicationLabel = lAppName;
		this.versionName = lVersionName;
		this.versionCode = lVersionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public CharSequence getApplicationLabel() {
		return applicationLabel;
	}
}
