// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook, for the stand-in SQLiteDatabase that hands on to Android's SQLite.
package net.sqlcipher.database;

/**
 * Called by openOrCreateDatabase around the keying step: preKey before it, postKey after it.
 */
public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
