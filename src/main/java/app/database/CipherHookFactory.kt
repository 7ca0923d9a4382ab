/*
 * Creates an SQLCipher hook that does nothing before keying. After the key is applied, it runs
 * cipher migration, logs the first value returned, and then turns SQLCipher memory security off.
 */
package app.database

import evolution.studio.evoclubuserseries.application.utils.LogUtils
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabaseHook

object CipherHookFactory {
    @JvmStatic
    fun createHook(): SQLiteDatabaseHook {
        return object : SQLiteDatabaseHook {
            override fun preKey(database: SQLiteDatabase) {

            }

            override fun postKey(database: SQLiteDatabase) {
                // Upgrades a database created by an older SQLCipher version
                val cursor = database.query("PRAGMA cipher_migrate", arrayOf<String?>())
                var result = ""
                if (cursor != null) {
                    cursor.moveToFirst()
                    result = cursor.getString(0)
                    cursor.close()
                }
                LogUtils.logConsole("SqlCipher migrate: $result")
                // Issued only after the migrate query, so it runs on the connection that is
                // already keyed.
                database.rawExecSQL("PRAGMA cipher_memory_security = OFF")
            }
        }
    }
}
