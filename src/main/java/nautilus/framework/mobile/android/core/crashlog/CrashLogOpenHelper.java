/*
 * Creates the crash log SQLite database with one table: an autoincrement _id, the crash time as an
 * integer and the serialized throwable as a blob. The class is package-private, so only the crash
 * log classes use its table and column names.
 */
package nautilus.framework.mobile.android.core.crashlog;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
/* package */ class CrashLogOpenHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "db_crash_log";

    public static final String TABLE_CRASH_LOG = "CRASH_LOG";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_THROWABLE = "throwable";

    @Inject
    public CrashLogOpenHelper(Application application) {
        super(application, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE "+TABLE_CRASH_LOG+" (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_TIME + " INTEGER, " +
                COLUMN_THROWABLE + " BLOB" +
                ")";
        db.execSQL(sql);
    }

    /**
     * Empty: with DB_VERSION at 1, an existing database keeps its table as created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
