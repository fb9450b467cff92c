/*
 * Exercises the CrashLogStore that the application injector provides: inserting, listing, pruning
 * by date, clearing, and the flag that drops inserts. Both tests get the store through the same
 * helper, so they run against what CoreConfigModule binds.
 */
package nautilus.framework.mobile.android.core.crashlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Date;
import java.util.List;

import nautilus.framework.mobile.android.core.config.CoreConfigModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class CrashLogDatabaseTest {
    static {
        RoboGuice.setUseAnnotationDatabases(false);
    }

    /**
     * Builds or reuses the base injector with the default RoboGuice module plus CoreConfigModule,
     * then asks it for the store.
     */
    private CrashLogStore store() {
        Application app = RuntimeEnvironment.getApplication();
        return RoboGuice.getOrCreateBaseApplicationInjector(app, RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule(app), new CoreConfigModule()).getInstance(CrashLogStore.class);
    }

    @Test
    public void storesListsAndRemovesOldEntries() {
        CrashLogStore store = store();
        assertTrue(store.isEmpty());
        store.insert(new CrashLogEntry(new Date(1000), new IllegalStateException("first")));
        store.insert(new CrashLogEntry(new Date(2000), new RuntimeException("second")));

        List<CrashLogEntry> entries = store.getEntries();
        assertEquals(2, entries.size());
        // The first listed entry keeps both the time and the exception type it was inserted with.
        assertEquals(new Date(1000), entries.get(0).getTime());
        assertTrue(entries.get(0).getThrowable() instanceof IllegalStateException);
        assertEquals("second", entries.get(1).getThrowable().getMessage());

        // Pruning with the cutoff 1000 drops the entry stamped exactly 1000 and keeps the one at
        // 2000, so an entry at the cutoff counts as old.
        store.removeOldEntries(new Date(1000));
        assertEquals(1, store.getCount());
        assertEquals(new Date(2000), store.getEntries().get(0).getTime());
        store.clear();
        assertTrue(store.isEmpty());
    }

    @Test
    public void honoursInsertFlag() {
        CrashLogStore store = store();
        assertTrue(store.isInsertEnabled());
        store.setInsertEnabled(false);
        assertFalse(store.isInsertEnabled());
        // With inserts disabled, the entry is dropped without an exception, so the store stays
        // empty.
        store.insert(new CrashLogEntry(new RuntimeException("dropped")));
        assertTrue(store.isEmpty());
    }
}
