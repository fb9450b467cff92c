package nautilus.framework.mobile.android.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for throwables.
 */
public final class ExceptionUtils {

	/**
	 * @return the lines of the throwable's printed stack trace, causes included
	 */
	public static List<String> stackTraceToLines(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return Arrays.asList(writer.toString().split("\\r?\\n"));
	}

	private ExceptionUtils() {
	}
}
