package data.db

import android.database.Cursor
import app.database2.DataSource
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow
import io.reactivex.Observable

interface CursorDao {

    /**
     * Emits the cursor and its DataSource together for one query; a null or empty query gives
     * the unfiltered page.
     */
    fun observeCursorPage(query: String?): Observable<Pair<Cursor, DataSource>>

    fun observeEntities(): Observable<List<ListRow.ItemRow>>

    fun observeEntity(scheduleId: String): Observable<ListRow.ItemRow>

    fun observeFirst(): Observable<ListRow.ItemRow>
}
