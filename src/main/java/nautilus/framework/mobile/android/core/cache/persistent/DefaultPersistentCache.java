/*
 * Stores cache entries as rows of one SQLite table, keyed by the key's toString() text and holding
 * the value as a Java-serialized blob. put serializes the value and hands the bytes to putBlob;
 * get reads them back through getBlob, deserializes them with commons-lang SerializationUtils and
 * casts them to the requested class. Every call gets its database from the injected helper, and
 * the cursor-based reads close their cursor in a finally block. Keys with the same toString() text
 * address the same row.
 */
package nautilus.framework.mobile.android.core.cache.persistent;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.Serializable;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.CacheKey;

import org.apache.commons.lang3.SerializationUtils;

import roboguice.util.Ln;

/**
 * This is a {@link Cache} implementation that uses an SQLite database to persist cached items.
 */
@Singleton
public class DefaultPersistentCache implements Cache {

    private final PersistentCacheOpenHelper dbHelper;

    @Inject
    public DefaultPersistentCache(PersistentCacheOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public <V> V get(CacheKey key, Class<V> valueClass) {
        byte[] blob = getBlob(key);

        if (blob==null)
            return null;

        // The blob is deserialized without knowing its type; a blob that is not a valid serialized
        // stream makes deserialize throw, and that exception is not caught here.
        Object cachedObject = SerializationUtils.deserialize(blob);
        V value;
        try {
            // A type mismatch is logged and turned into a null result, so callers see the same
            // outcome as for a missing key. A stored null deserializes to null and passes the
            // cast.
            value = valueClass.cast(cachedObject);
        } catch (ClassCastException e) {
            Ln.e(e,"Requested cache data is an instance of %s, but %s was requested.", cachedObject.getClass().getName(), valueClass.getName());
            return null;
        }

        return value;
    }

    protected byte[] getBlob(CacheKey key) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    PersistentCacheOpenHelper.TABLE_CACHE_ITEM,
                    null,
                    PersistentCacheOpenHelper.COLUMN_KEY+"=?",
                    new String[]{key.toString()},
                    null, null, null);
            // The key column is unique, so at most one row matches; moveToNext on a fresh cursor
            // moves onto it.
            if (cursor.moveToNext()) {
                int valueColumnIndex = cursor.getColumnIndexOrThrow(PersistentCacheOpenHelper.COLUMN_VALUE);
                return cursor.getBlob(valueColumnIndex);
            }

            return null;

        } finally {
            if (cursor!=null) cursor.close();
        }
    }

    @Override
    public void put(CacheKey key, Serializable value) {
        byte[] bytes = SerializationUtils.serialize(value);
        putBlob(key, bytes);
    }

    protected void putBlob(CacheKey key, byte[] blob) {
        ContentValues rowValues = new ContentValues(2);
        rowValues.put(PersistentCacheOpenHelper.COLUMN_KEY, key.toString());
        rowValues.put(PersistentCacheOpenHelper.COLUMN_VALUE, blob);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // CONFLICT_REPLACE together with the unique key column makes this an upsert: an existing
        // row with the same key is replaced instead of causing an insert error.
        db.insertWithOnConflict(PersistentCacheOpenHelper.TABLE_CACHE_ITEM, null, rowValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public boolean remove(CacheKey key) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int numRows = db.delete(PersistentCacheOpenHelper.TABLE_CACHE_ITEM,
                PersistentCacheOpenHelper.COLUMN_KEY+"=?",
                new String[]{key.toString()});

        // Because keys are unique, numRows is 0 or 1; true means a row was actually deleted.
        return numRows>0;
    }

    @Override
    public boolean contains(CacheKey key) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only the key column is fetched, since presence is all that is checked.
            cursor = db.query(
                    PersistentCacheOpenHelper.TABLE_CACHE_ITEM,
                    new String[]{PersistentCacheOpenHelper.COLUMN_KEY},
                    PersistentCacheOpenHelper.COLUMN_KEY+"=?",
                    new String[]{key.toString()},
                    null, null, null);
            int numRows = cursor.getCount();
            return numRows>0;
        } finally {
            if (cursor!=null) cursor.close();
        }
    }

    @Override
    public void clear() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause deletes every row of the table.
        db.delete(PersistentCacheOpenHelper.TABLE_CACHE_ITEM, null, null);
    }
}
