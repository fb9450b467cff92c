package nautilus.framework.mobile.android.core.crashlog.servicebean;

import java.util.List;

/**
 * Request of the error tracking service: the crashes to report.
 */
public class ErrorTrackingRequest {
    private List<ErrorItem> error;

    public List<ErrorItem> getError() {
        return error;
    }

    public void setError(List<ErrorItem> error) {
        this.error = error;
    }
}
