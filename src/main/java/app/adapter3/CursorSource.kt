/*
 * Lets a type open a cursor for an item index and map one row to a value; readFirst joins the two
 * steps.
 */
package app.adapter3

interface CursorSource<T> {
    fun openCursor(i: Int): android.database.Cursor?
    fun mapRow(cursor: android.database.Cursor): T?

    object CursorSourceHelper {
        fun <T> readFirst(source: CursorSource<T>, i: Int): T? {
            // A null cursor or an empty one gives null, and the empty cursor is closed before
            // returning.
            val cursor = source.openCursor(i) ?: return null
            if (!cursor.moveToFirst()) {
                cursor.close()
                return null
            }
            val o = source.mapRow(cursor)
            cursor.close()
            return o
        }
    }
}
