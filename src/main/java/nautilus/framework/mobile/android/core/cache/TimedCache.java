package nautilus.framework.mobile.android.core.cache;

import java.io.Serializable;

import org.threeten.bp.Duration;

/**
 * A {@link Cache} whose entries expire.
 */
public interface TimedCache extends Cache {
    /**
     * Stores the value for the given duration.
     */
    void put(CacheKey key, Serializable value, Duration validFor);
}
