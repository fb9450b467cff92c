package nautilus.framework.mobile.android.core.cache;

/**
 * Key of an entry in a {@link Cache}. Persistent caches match entries on {@link #toString()},
 * session caches on equals and hashCode.
 */
public interface CacheKey {
}
