/*
 * A RecyclerView adapter that holds one Cursor and reports that cursor's row count as its item
 * count, or 0 when none is set. Items are read through CursorSource.readFirst, so subclasses
 * supply openCursor and mapRow. swapCursor closes any held cursor before storing the new one.
 */
package app.adapter3

import androidx.recyclerview.widget.RecyclerView
import app.database2.DataSource

abstract class CursorAdapter<VH : RecyclerView.ViewHolder, T> :
    ReleasingAdapter<VH>(),
    CursorSource<T> {

    private var cursor: android.database.Cursor? = null
    private var observer: DataSource? = null

    /**
     * Closes the held cursor unless it is already closed; does nothing when no cursor is set.
     */
    open fun close() {
        val oldCursor = cursor ?: return
        if (!oldCursor.isClosed) {
            oldCursor.close()
        }
    }

    protected fun getCursor(): android.database.Cursor? = cursor

    protected fun getObserver(): DataSource? = observer

    override fun getItemCount(): Int = cursor?.count ?: 0

    /**
     * Opens a separate cursor for index i through openCursor rather than reading the held one.
     */
    open fun getItem(i: Int): T? =
        CursorSource.CursorSourceHelper.readFirst(this, i)

    protected fun setCursor(c: android.database.Cursor?) {
        cursor = c
    }

    /**
     * Returns the adapter itself so a call such as refresh can follow.
     */
    fun swapCursor(dataCursor: android.database.Cursor): CursorAdapter<VH, T> {
        if (getCursor() != null) {
            getCursor()?.close()
        }
        setCursor(dataCursor)
        return this
    }

    fun setDataSource(observer: DataSource?) {
        this.observer = observer
    }

    fun setObserver(observer: DataSource?) = setDataSource(observer)
}
