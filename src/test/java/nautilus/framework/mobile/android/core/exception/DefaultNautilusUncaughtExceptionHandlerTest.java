package nautilus.framework.mobile.android.core.exception;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.inject.Injector;

import nautilus.framework.mobile.android.core.config.CoreConfigModule;
import nautilus.framework.mobile.android.core.crashlog.CrashLogStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class DefaultNautilusUncaughtExceptionHandlerTest {
	static {
		RoboGuice.setUseAnnotationDatabases(false);
	}

	@Test
	public void writesUncaughtExceptionIntoCrashLog() {
		Application app = RuntimeEnvironment.getApplication();
		Injector injector = RoboGuice.getOrCreateBaseApplicationInjector(app, RoboGuice.DEFAULT_STAGE,
				RoboGuice.newDefaultRoboModule(app), new CoreConfigModule());

		injector.getInstance(DefaultNautilusUncaughtExceptionHandler.class)
				.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

		CrashLogStore store = injector.getInstance(CrashLogStore.class);
		assertEquals(1, store.getCount());
		assertEquals("boom", store.getEntries().get(0).getThrowable().getMessage());
	}
}
