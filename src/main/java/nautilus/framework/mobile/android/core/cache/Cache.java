package nautilus.framework.mobile.android.core.cache;

import java.io.Serializable;

/**
 * A key-value store of serializable values.
 */
public interface Cache {
    /**
     * @return the value stored under the key, or null when there is none or it is not a valueClass instance
     */
    <V> V get(CacheKey key, Class<V> valueClass);

    void put(CacheKey key, Serializable value);

    /**
     * @return true if an entry was removed
     */
    boolean remove(CacheKey key);

    boolean contains(CacheKey key);

    void clear();
}
