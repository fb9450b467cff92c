/*
 * Creates and opens the SQLite file behind the persistent cache and defines its one table: an
 * autoincrement id, a unique text key and a blob value. The table and column names are public so
 * the cache class builds its queries from them.
 */
package nautilus.framework.mobile.android.core.cache.persistent;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class PersistentCacheOpenHelper extends SQLiteOpenHelper {
    private static final int CURRENT_DB_VERSION = 1;
    private static final String DB_NAME = "db_persistent_cache";

    public static final String TABLE_CACHE_ITEM = "cache_item";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    @Inject
    public PersistentCacheOpenHelper(Application application) {
        super(application, DB_NAME, null, CURRENT_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on the key is what lets the cache replace rows on conflict;
        // onCreate runs only when the database file does not yet exist.
        String sql = "CREATE TABLE "+TABLE_CACHE_ITEM+" (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_KEY+" TEXT UNIQUE, " +
                COLUMN_VALUE+" BLOB" +
                ");";
        db.execSQL(sql);
    }

    /**
     * Empty: if CURRENT_DB_VERSION is raised, existing databases keep their table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        /* Do nothing. */
    }
}
