package nautilus.framework.mobile.android.core.crashlog;

import java.util.Date;

/**
 * Represents a single log entry.
 */
public class CrashLogEntry {
    /**
     * Both fields are set only in the constructor and have no setters.
     */
    private Date time;
    private Throwable throwable;

    /**
     * @param time      Time the throwable was thrown.
     * @param throwable Throwable that is being logged.
     */
    public CrashLogEntry(Date time, Throwable throwable) {
        if (time==null)
            throw new IllegalArgumentException("Time is null");
        if (throwable==null)
            throw new IllegalArgumentException("Throwable is null");

        this.time = time;
        this.throwable = throwable;
    }

    /**
     * The current time is set as the time of {@link nautilus.framework.mobile.android.core.crashlog.CrashLogEntry}.
     *
     * @param throwable Throwable that is being logged.
     */
    public CrashLogEntry(Throwable throwable) {
        this(new Date(), throwable);
    }

    public Date getTime() {
        return time;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        return "CrashLogEntry{" +
                "time=" + time +
                ", throwable=" + throwable +
                '}';
    }
}
