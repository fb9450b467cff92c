/*
 * Keeps cache entries in memory in a synchronized hash map, each wrapped with the instant after
 * which it stops being valid. put stamps the entry with the clock's current time plus a duration,
 * sixty seconds unless one is given. get and contains compare the clock's current time with that
 * stamp and evict the entry lazily once it has passed. Nothing is removed on a timer, so expired
 * entries stay in the map until they are looked up, removed or cleared.
 */
package nautilus.framework.mobile.android.core.cache.session;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nautilus.framework.mobile.android.core.cache.CacheKey;
import nautilus.framework.mobile.android.core.cache.TimedCache;

import org.threeten.bp.Clock;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

import roboguice.util.Ln;

@Singleton
public class DefaultSessionCache implements TimedCache {
    /**
     * Collections.synchronizedMap uses the map itself as its lock, which is why the expiry code
     * synchronizes on cacheMap to make its check-and-remove atomic.
     */
    private final Map<CacheKey, TemporalCacheItem> cacheMap = Collections.synchronizedMap(new HashMap<CacheKey, TemporalCacheItem>());
    static final Duration CACHE_VALIDITY_DEFAULT_DURATION = Duration.ofSeconds(60);

    /**
     * Not final and package-private, so it can be replaced; entries already stored keep the
     * instant computed when they were put.
     */
    Clock clock;

    /**
     * Package private. Allows supplying the clock used for expiry checks.
     */
    DefaultSessionCache(Clock clock) {
        this.clock = clock;
    }

    @Inject
    public DefaultSessionCache() {
        this(Clock.systemDefaultZone());
    }

    @Override
    public <V> V get(CacheKey key, Class<V> valueClass) {
        TemporalCacheItem temporalCacheItem = cacheMap.get(key);
        if (temporalCacheItem==null) {
            Ln.d("Cache item for key %s not found in cache.", key);
            return null;
        }

        // An entry is still valid at exactly invalidAfter and expires only strictly after it: put
        // at t=0 with the default gives invalidAfter t=60s, a get at t=60s returns the value and
        // one at t=60.001s returns null.
        if (Instant.now(clock).isAfter(temporalCacheItem.invalidAfter)) {
            Ln.d("Cache item for key %s found in cache, but is expired.", key);
            // Removed only if still the expired item, so a value put meanwhile is kept.
            synchronized (cacheMap) {
                if (cacheMap.get(key) == temporalCacheItem) cacheMap.remove(key);
            }
            return null;
        }

        V value;
        try {
            // A stored null casts without error and is returned as null, the same as a missing key
            // here, though contains reports true for it.
            value = valueClass.cast(temporalCacheItem.data);
            Ln.d("Returning cached item for key %s.", key);
        } catch (ClassCastException e) {
            Ln.e(e,"Requested cache data is an instance of %s, but %s was requested.", temporalCacheItem.data.getClass().getName(), valueClass.getName());
            return null;
        }

        return value;
    }

    @Override
    public void put(CacheKey key, Serializable value) {
        TemporalCacheItem temporalCacheItem = new TemporalCacheItem(value);
        cacheMap.put(key, temporalCacheItem);
    }

    @Override
    public void put(CacheKey key, Serializable value, Duration validFor) {
        // A zero duration makes the entry valid only at the instant of put; a negative one makes
        // it expired for any lookup at or after the put time.
        TemporalCacheItem temporalCacheItem = new TemporalCacheItem(value, validFor);
        cacheMap.put(key, temporalCacheItem);
    }

    @Override
    public boolean remove(CacheKey key) {
        TemporalCacheItem temporalCacheItem = cacheMap.remove(key);
        return temporalCacheItem!=null;
    }

    @Override
    public boolean contains(CacheKey key) {
        TemporalCacheItem temporalCacheItem = cacheMap.get(key);
        if (temporalCacheItem==null) {
            Ln.d("Cache item for key %s not found in cache.", key);
            return false;
        }
        // Same expiry rule and conditional eviction as get, so an expired entry makes contains
        // return false and is removed.
        if (Instant.now(clock).isAfter(temporalCacheItem.invalidAfter)) {
            Ln.d("Cache item for key %s found in cache, but is expired.", key);
            synchronized (cacheMap) {
                if (cacheMap.get(key) == temporalCacheItem) cacheMap.remove(key);
            }
            return false;
        }

        return true;
    }

    @Override
    public void clear() {
        cacheMap.clear();
    }

    /**
     * A non-static inner class, so its constructor reads the enclosing cache's clock; both fields
     * are final, so an entry's expiry never changes and a new put replaces the whole item.
     */
    private class TemporalCacheItem {
        final Serializable data;
        final Instant invalidAfter;

        public TemporalCacheItem(Serializable data) {
            this(data, CACHE_VALIDITY_DEFAULT_DURATION);
        }

        public TemporalCacheItem(Serializable data, Duration validFor) {
            this.data = data;
            this.invalidAfter = Instant.now(clock).plus(validFor);
        }
    }
}
