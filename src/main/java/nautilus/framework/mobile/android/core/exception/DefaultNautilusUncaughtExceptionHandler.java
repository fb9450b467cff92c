package nautilus.framework.mobile.android.core.exception;

import com.google.inject.Inject;

import nautilus.framework.mobile.android.core.crashlog.CrashLogEntry;
import nautilus.framework.mobile.android.core.crashlog.CrashLogStore;

import roboguice.util.Ln;

public class DefaultNautilusUncaughtExceptionHandler implements NautilusUncaughtExceptionHandler {

	private CrashLogStore crashLogStore;

	@Inject
	public DefaultNautilusUncaughtExceptionHandler(CrashLogStore crashLogStore) {
		this.crashLogStore = crashLogStore;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			crashLogStore.insert(new CrashLogEntry(ex));
		} catch (Throwable insertError) {
			try {
				Ln.e(insertError, "Failed to insert crash entry to database.");
			} catch (Throwable lnError) {
				// It seems that we can't do anything here
			} 
		}
	}

	@Override
	public boolean replaceAndroidUncaughtExceptionHandler() {			
		// FIXME: Check if we should always register or replace the default
		// Android exception handler
		return false;
	}
}
