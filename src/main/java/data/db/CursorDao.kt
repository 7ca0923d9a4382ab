package data.db

import android.database.Cursor
import app.database2.DataSource
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow
import reactive.Observable

interface CursorDao {

    /**
     * Emits the cursor and its DataSource together for one scheduleId.
     */
    fun query(scheduleId: String): Observable<Pair<Cursor, DataSource>>

    fun observeCount(): Observable<List<ListRow.ItemRow>>

    fun observeEntity(scheduleId: String): Observable<ListRow.ItemRow>

    fun observeFirst(): Observable<ListRow.ItemRow>
}
