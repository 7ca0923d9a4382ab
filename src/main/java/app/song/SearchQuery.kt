/*
 * Stores a search string with its timestamp and maps them to the request and timestamp columns of
 * a database row.
 */
package app.song

import android.content.ContentValues

class SearchQuery (val query: String, val timestamp: Long){
    fun toContentValues(): ContentValues{
        val values = ContentValues();
        values.put("request", query);
        values.put("timestamp", timestamp);
        return values;
    }
}
