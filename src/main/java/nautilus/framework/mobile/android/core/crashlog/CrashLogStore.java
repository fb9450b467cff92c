package nautilus.framework.mobile.android.core.crashlog;

import java.util.Date;
import java.util.List;

/**
 * Storage of crash log entries.
 */
public interface CrashLogStore {
    void insert(CrashLogEntry entry);

    List<CrashLogEntry> getEntries();

    void clear();

    /**
     * Removes the entries whose time is not after olderThan.
     */
    void removeOldEntries(Date olderThan);

    int getCount();

    boolean isEmpty();

    boolean isInsertEnabled();

    void setInsertEnabled(boolean enabled);
}
