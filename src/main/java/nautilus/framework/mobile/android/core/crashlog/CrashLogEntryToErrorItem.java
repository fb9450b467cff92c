/*
 * Maps a crash log entry to an ErrorItem for the error-tracking request, copying its time, the
 * throwable's message (which may be null) and the throwable's stack trace as lines.
 */
package nautilus.framework.mobile.android.core.crashlog;

import nautilus.framework.mobile.android.core.crashlog.servicebean.ErrorItem;
import nautilus.framework.mobile.android.core.util.Converter;
import nautilus.framework.mobile.android.core.util.ExceptionUtils;

public class CrashLogEntryToErrorItem implements Converter<CrashLogEntry, ErrorItem> {
    @Override
    public ErrorItem convert(CrashLogEntry crashLogEntry) {
        ErrorItem errorItem = new ErrorItem();
        errorItem.setTime(crashLogEntry.getTime());
        errorItem.setMessage(crashLogEntry.getThrowable().getMessage());
        errorItem.setCallstack(ExceptionUtils.stackTraceToLines(crashLogEntry.getThrowable()));
        return errorItem;
    }
}
