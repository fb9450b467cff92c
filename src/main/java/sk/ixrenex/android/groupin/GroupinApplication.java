package sk.ixrenex.android.groupin;

import android.app.Application;

import roboguice.RoboGuice;

/**
 * The application. RoboGuice's annotation database is turned off before the first injector is
 * built, so the modules listed in the manifest are read by reflection.
 */
public class GroupinApplication extends Application {

    static {
        RoboGuice.setUseAnnotationDatabases(false);
    }
}
