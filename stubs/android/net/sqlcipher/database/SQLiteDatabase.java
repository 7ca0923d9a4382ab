// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase, handing on to Android's own android.database.sqlite.SQLiteDatabase (no encryption).
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.io.File;
import java.util.Locale;

/**
 * Wraps an Android SQLiteDatabase and passes each call on to it. The password is accepted and not
 * applied, so the files it opens and writes are plain SQLite files.
 */
public class SQLiteDatabase {

    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;

    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Android's SQLite is part of the platform, so there is no native library to load.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * Opens the file, creating it if it does not exist. The hook runs as in SQLCipher: preKey, then
     * the keying step (skipped here, the password is not applied), then postKey.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, SQLiteDatabaseHook hook) {
        SQLiteDatabase db = new SQLiteDatabase(
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
        if (hook != null) {
            hook.preKey(db);
            hook.postKey(db);
        }
        return db;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * Runs a query with its arguments bound as strings. SQLCipher's own PRAGMA cipher_migrate is
     * answered here, since there is no encryption to migrate: it reports 0, SQLCipher's value for
     * success.
     */
    public Cursor query(String sql, Object[] bindArgs) {
        if (sql.trim().toLowerCase(Locale.ROOT).startsWith("pragma cipher_migrate")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"cipher_migrate"});
            cursor.addRow(new Object[]{"0"});
            return cursor;
        }
        String[] args = new String[bindArgs == null ? 0 : bindArgs.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = bindArgs[i] == null ? null : String.valueOf(bindArgs[i]);
        }
        return database.rawQuery(sql, args);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues,
            int conflictAlgorithm) {
        return database.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    /**
     * Runs the statement as it is. Android's SQLite ignores SQLCipher's cipher_* PRAGMAs, as SQLite
     * does with any PRAGMA it does not know.
     */
    public void rawExecSQL(String sql) {
        database.execSQL(sql);
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public void close() {
        database.close();
    }
}
