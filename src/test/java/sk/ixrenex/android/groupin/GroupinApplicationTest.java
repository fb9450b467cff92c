/*
 * Checks that the application's uncaught exception handler records a crash in the CrashLogStore
 * and then forwards it to the default handler that was set before onCreate.
 */
package sk.ixrenex.android.groupin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import nautilus.framework.mobile.android.core.crashlog.CrashLogStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class GroupinApplicationTest {

    private Throwable passedOn;

    @Test
    public void crashIsLoggedAndPassedOnToThePreviousHandler() {
        // The recording handler is installed before onCreate, so it becomes the previous handler
        // that the application must chain to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn = ex);
        RuntimeEnvironment.getApplication().onCreate();
        final CrashLogStore crashLog = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(CrashLogStore.class);
        // Clearing first makes the crash the first entry read back below.
        crashLog.clear();

        final RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals("crash", crashLog.getEntries().get(0).getThrowable().getMessage());
        assertSame(crash, passedOn);
    }
}
