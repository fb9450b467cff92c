package sk.ixrenex.android.groupin;

import android.app.Application;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.IoniconsModule;

import nautilus.framework.mobile.android.core.exception.DefaultNautilusUncaughtExceptionHandler;
import nautilus.framework.mobile.android.core.exception.NautilusUncaughtExceptionHandler;

import roboguice.RoboGuice;

/**
 * The application. RoboGuice's annotation database is turned off before the first injector is
 * built, so the modules listed in the manifest are read by reflection. At start it registers the
 * icon font and the crash-log handler, after which the previous default handler still runs.
 */
public class GroupinApplication extends Application {

    static {
        RoboGuice.setUseAnnotationDatabases(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Iconify.with(new IoniconsModule());

        final NautilusUncaughtExceptionHandler crashLogHandler = RoboGuice.getInjector(this).getInstance(DefaultNautilusUncaughtExceptionHandler.class);
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                crashLogHandler.uncaughtException(thread, ex);
                if (!crashLogHandler.replaceAndroidUncaughtExceptionHandler() && previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });
    }
}
