/*
 * Checks that the cache bound under the Persistent qualifier keeps its values in storage that a
 * second, separately built DefaultPersistentCache can read. The test writes through the injected
 * cache, then reads and removes through the fresh instance. It finally confirms that the injected
 * cache sees the removal, so both instances must share storage rather than memory.
 */
package nautilus.framework.mobile.android.core.cache.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.inject.Key;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.CacheKey;
import nautilus.framework.mobile.android.core.config.CoreConfigModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class DefaultPersistentCacheTest {
    static {
        // Set in a static block so that it is in force before any test builds the injector.
        RoboGuice.setUseAnnotationDatabases(false);
    }

    private enum TestKey implements CacheKey { TOKEN, OTHER }

    @Test
    public void keepsValuesAcrossInstances() {
        Application app = RuntimeEnvironment.getApplication();
        Cache cache = RoboGuice.getOrCreateBaseApplicationInjector(app, RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule(app), new CoreConfigModule())
                .getInstance(Key.get(Cache.class, Persistent.class));
        cache.put(TestKey.TOKEN, "abc");
        // The second put must replace the first, so reading back yields def and not abc.
        cache.put(TestKey.TOKEN, "def");

        Cache reopened = new DefaultPersistentCache(new PersistentCacheOpenHelper(app));
        assertEquals("def", reopened.get(TestKey.TOKEN, String.class));
        // Asking for the stored string as an Integer yields null instead of a cast error.
        assertNull(reopened.get(TestKey.TOKEN, Integer.class));
        assertTrue(reopened.contains(TestKey.TOKEN));
        assertFalse(reopened.contains(TestKey.OTHER));
        assertNull(reopened.get(TestKey.OTHER, String.class));

        assertTrue(reopened.remove(TestKey.TOKEN));
        // remove reports whether an entry existed, so a second call on the same key gives false.
        assertFalse(reopened.remove(TestKey.TOKEN));
        assertFalse(cache.contains(TestKey.TOKEN));
    }
}
