/*
 * Turns the current row of a database Cursor into an Artist or Song through their builders,
 * finding each column by name. Each reader returns null when the cursor has no rows. Otherwise it
 * reads whatever row the cursor already points at, so the caller must move it onto a row first.
 * readSongSummary reads the same columns as readSong except photo and language slug.
 */
package app.data.mapper

import android.database.Cursor
import app.song.Artist
import app.song.PhotoUrls
import app.song.Song

class CursorMapper {
    fun readArtist(cursor: Cursor): Artist? {
        // count covers the whole result, not the position: a non-empty cursor still before its
        // first row passes this check, and the reads below then throw.
        if (cursor.count == 0) {
            return null
        }

        // getColumnIndex returns -1 for a column the query did not select, and the get calls below
        // then fail, so the query must return these exact column names.
        val idIndex = cursor.getColumnIndex("id")
        val nameIndex = cursor.getColumnIndex("artist_catalog")
        val photoUrls = PhotoUrls(cursor.getString(cursor.getColumnIndex("photo_name")))
        return Artist.Builder()
                .setId(cursor.getString(idIndex))
                .setName(cursor.getString(nameIndex))
                .setPhoto(photoUrls)
                .build()
    }

    fun readSong(cursor: Cursor): Song? {
        if (cursor.count == 0) {
            return null
        }

        val idIndex = cursor.getColumnIndex("id")
        val nameIndex = cursor.getColumnIndex("display_song")
        val artistNameIndex = cursor.getColumnIndex("artist_catalog")
        val languageSlugIndex = cursor.getColumnIndex("language_slug")
        val photoNameIndex = cursor.getColumnIndex("photo_name")
        // Only a stored value of exactly 1 counts as true for favorite_song and new_song, so 0 or
        // 2 both give false; new_song feeds setLocked.
        val FAVORITE_INDEX = cursor.getColumnIndex("favorite_song")
        val IS_NEW_INDEX = cursor.getColumnIndex("new_song")

        val photoUrls = PhotoUrls(cursor.getString(photoNameIndex))
        return Song.SongBuilder()
                .setId(cursor.getString(idIndex))
                .setName(cursor.getString(nameIndex))
                .setArtistName(cursor.getString(artistNameIndex))
                .setPhoto(photoUrls)
                .setSelected(cursor.getInt(FAVORITE_INDEX) == 1)
                .setLocked(cursor.getInt(IS_NEW_INDEX) == 1)
                .setLanguageSlug(cursor.getString(languageSlugIndex))
                .build()
    }

    /**
     * Sets no photo and no language slug, so whatever the builder defaults to applies for those
     * fields.
     */
    fun readSongSummary(cursor: Cursor): Song? {
        if (cursor.count == 0) {
            return null
        }

        val idIndex = cursor.getColumnIndex("id")
        val nameIndex = cursor.getColumnIndex("display_song")
        val artistNameIndex = cursor.getColumnIndex("artist_catalog")
        val FAVORITE_INDEX = cursor.getColumnIndex("favorite_song")
        val IS_NEW_INDEX = cursor.getColumnIndex("new_song")

        return Song.SongBuilder()
                .setId(cursor.getString(idIndex))
                .setName(cursor.getString(nameIndex))
                .setArtistName(cursor.getString(artistNameIndex))
                .setSelected(cursor.getInt(FAVORITE_INDEX) == 1)
                .setLocked(cursor.getInt(IS_NEW_INDEX) == 1)
                .build()
    }
}
