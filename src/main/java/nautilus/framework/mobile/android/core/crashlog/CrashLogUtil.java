/*
 * Builds an ErrorTrackingRequest from crash log entries by converting each one through a single
 * CrashLogEntryToErrorItem, keeping the list's order.
 */
package nautilus.framework.mobile.android.core.crashlog;

import java.util.ArrayList;
import java.util.List;

import nautilus.framework.mobile.android.core.crashlog.servicebean.ErrorItem;
import nautilus.framework.mobile.android.core.crashlog.servicebean.ErrorTrackingRequest;

public final class CrashLogUtil {

    public static ErrorTrackingRequest makeErrorTrackingRequest(List<CrashLogEntry> logEntries) {
        CrashLogEntryToErrorItem entryToErrorItem = new CrashLogEntryToErrorItem();
        // A null list fails here with a NullPointerException; an empty list yields a request with
        // an empty error list.
        List<ErrorItem> errorItems = new ArrayList<>(logEntries.size());

        for (CrashLogEntry logEntry : logEntries) {
            errorItems.add(entryToErrorItem.convert(logEntry));
        }

        ErrorTrackingRequest errorTrackingRequest = new ErrorTrackingRequest();
        errorTrackingRequest.setError(errorItems);
        
        return errorTrackingRequest;
    }

    /**
     * No instances of this class should be created.
     */
    private CrashLogUtil() {
    }
}
