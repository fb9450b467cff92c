package nautilus.framework.mobile.android.core.exception;

/**
 * Handler of uncaught exceptions that records them.
 */
public interface NautilusUncaughtExceptionHandler extends Thread.UncaughtExceptionHandler {
	/**
	 * @return true if the handler replaces Android's default handler, false if that one runs after it
	 */
	boolean replaceAndroidUncaughtExceptionHandler();
}
