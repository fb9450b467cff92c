/*
 * Holds one reported crash as plain data (its time, message and call stack lines), which the
 * getters and setters store and return as given, with nothing checked.
 */
package nautilus.framework.mobile.android.core.crashlog.servicebean;

import java.util.Date;
import java.util.List;

/**
 * One crash as sent to the error tracking service.
 */
public class ErrorItem {
    private Date time;
    private String message;
    /**
     * Stack trace split into lines, one entry per line.
     */
    private List<String> callstack;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getCallstack() {
        return callstack;
    }

    public void setCallstack(List<String> callstack) {
        this.callstack = callstack;
    }
}
