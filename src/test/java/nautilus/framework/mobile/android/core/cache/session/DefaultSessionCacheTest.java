/*
 * Checks that session cache entries expire according to a clock the test controls. The cache
 * starts on a fixed clock, and the test moves time forward by replacing the cache's clock field.
 * The assertions show that an entry put without a duration is still alive at exactly 60 seconds
 * and gone one millisecond later, while a five-second entry has already expired.
 */
package nautilus.framework.mobile.android.core.cache.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import nautilus.framework.mobile.android.core.cache.CacheKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Clock;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneOffset;

@RunWith(RobolectricTestRunner.class)
public class DefaultSessionCacheTest {
    private enum TestKey implements CacheKey { DEFAULT, SHORT }

    private static final Instant START = Instant.parse("2020-01-01T10:00:00Z");

    @Test
    public void dropsEntryAfterItsDuration() {
        DefaultSessionCache cache = new DefaultSessionCache(Clock.fixed(START, ZoneOffset.UTC));
        cache.put(TestKey.DEFAULT, "in flight");
        cache.put(TestKey.SHORT, "short", Duration.ofSeconds(5));

        // At 60 s the default entry is still readable while the 5 s entry is gone, so the full
        // default duration is inclusive.
        cache.clock = Clock.fixed(START.plusSeconds(60), ZoneOffset.UTC);
        assertEquals("in flight", cache.get(TestKey.DEFAULT, String.class));
        assertFalse(cache.contains(TestKey.SHORT));

        cache.clock = Clock.fixed(START.plusMillis(60001), ZoneOffset.UTC);
        assertNull(cache.get(TestKey.DEFAULT, String.class));
        assertFalse(cache.contains(TestKey.DEFAULT));

        // A new put after expiry stores the key again, with its lifetime measured from the current
        // clock.
        cache.put(TestKey.DEFAULT, "again");
        assertTrue(cache.contains(TestKey.DEFAULT));
        assertNull(cache.get(TestKey.DEFAULT, Integer.class));
    }
}
