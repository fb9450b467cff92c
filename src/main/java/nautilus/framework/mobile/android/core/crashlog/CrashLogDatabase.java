/*
 * Stores crash logs in a SQLite table, one row per entry, with the crash time in epoch
 * milliseconds and the throwable in Java-serialized form, and reads them back as CrashLogEntry
 * objects. Whether insert writes anything is decided by a flag in private SharedPreferences, which
 * falls back to a boolean resource until setInsertEnabled has stored a value. Both dependencies
 * are field-injected after the empty constructor runs, so instances must come from the injector
 * before any method is used.
 */
package nautilus.framework.mobile.android.core.crashlog;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nautilus.framework.mobile.android.core.R;

import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;

import roboguice.util.Ln;

/**
 * Provides access to the database containing crash logs.
 */
@Singleton
public class CrashLogDatabase implements CrashLogStore {
    private static final String PREFERENCES_NAME = "crash_log_prefs";
    private static final String KEY_SAVE_CRASH_LOGS = "save_crash_logs";

    @Inject
    private CrashLogOpenHelper dbHelper;

    @Inject
    private Application applicationContext;

    @Inject
    public CrashLogDatabase() {
    }

    @Override
    public void insert(CrashLogEntry entry) {
        if (entry == null)
            throw new IllegalArgumentException("CrashLogEntry is null");

        // A disabled store drops the entry with only a log line; the caller gets no signal.
        if (!isInsertEnabled()) {
            Ln.i("Insertion of a crash entry was requested, but this feature is disabled.");
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CrashLogOpenHelper.COLUMN_TIME, entry.getTime().getTime());
        // Serialization walks the whole throwable graph; if any reachable object is not
        // serializable, SerializationUtils throws SerializationException and nothing is inserted.
        values.put(CrashLogOpenHelper.COLUMN_THROWABLE, SerializationUtils.serialize(entry.getThrowable()));
        db.insert(CrashLogOpenHelper.TABLE_CRASH_LOG, null, values);
    }

    @Override
    public List<CrashLogEntry> getEntries() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = null;
        try {
            // No ordering is requested, so entries come back in whatever order SQLite returns
            // them.
            c = db.query(CrashLogOpenHelper.TABLE_CRASH_LOG, null, null, null, null, null, null);
            List<CrashLogEntry> entries = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                long time;
                Throwable throwable;
                try {
                    time = c.getLong(c.getColumnIndexOrThrow(CrashLogOpenHelper.COLUMN_TIME));
                    throwable = SerializationUtils.deserialize(c.getBlob(c.getColumnIndexOrThrow(CrashLogOpenHelper.COLUMN_THROWABLE)));
                } catch (SerializationException e) {
                    Ln.w(e, "Skipping crash log item.");
                    continue;
                }

                CrashLogEntry crashLogEntry = new CrashLogEntry(new Date(time), throwable);
                entries.add(crashLogEntry);
            }
            return entries;
        } finally {
            if (c != null) c.close();
        }
    }

    @Override
    public void clear() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(CrashLogOpenHelper.TABLE_CRASH_LOG, null, null);
    }

    @Override
    public void removeOldEntries(Date olderThan) {
        if (olderThan==null)
            throw new IllegalArgumentException("Null was passed as date.");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The bound string is compared numerically because the column has INTEGER affinity. The
        // bound is inclusive: with olderThan at 1000 ms, rows with time 999 and 1000 are deleted
        // and 1001 is kept.
        db.delete(CrashLogOpenHelper.TABLE_CRASH_LOG, CrashLogOpenHelper.COLUMN_TIME+"<=?", new String[] {String.valueOf(olderThan.getTime())});
    }

    @Override
    public int getCount() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = null;
        try {
            // Only _id is selected because the count comes from the cursor's row count, not from a
            // COUNT query.
            c = db.query(CrashLogOpenHelper.TABLE_CRASH_LOG, new String[]{
                    "_id"
            }, null, null, null, null, null);
            return c.getCount();
        } finally {
            if (c!=null) c.close();
        }
    }

    @Override
    public boolean isEmpty() {
        return getCount()==0;
    }

    @Override
    public boolean isInsertEnabled() {
        SharedPreferences prefs = applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The stored preference wins; the resource value is used only while no preference has been
        // written.
        return prefs.getBoolean(KEY_SAVE_CRASH_LOGS, applicationContext.getResources().getBoolean(R.bool.android_core_crash_log_store_insert_enabled));
    }

    @Override
    public void setInsertEnabled(boolean enabled) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_SAVE_CRASH_LOGS, enabled);
        // commit writes synchronously, so the new flag is persisted before this returns.
        editor.commit();
    }
}
