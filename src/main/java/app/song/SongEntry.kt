/*
 * Per-song settings record (code, temp, tone, time), created through a Builder and turned into
 * ContentValues whose keys are column-style names.
 */
package app.song

import android.content.ContentValues

class SongEntry private constructor(

    var songId: String,
    val songCode: String,
    val temp: Int,
    val tone: Int,
    val time: Int
) {

    fun toContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put("song_id", songId)
        cv.put("song_code", songCode)
        cv.put("temp", temp)
        cv.put("tone", tone)
        cv.put("time", time)
        return cv
    }

    /**
     * Writes the same keys as toContentValues, but time comes from newTime and the entry is not
     * changed. For example, with time 30 and newTime 45, the values hold 45 and the field stays
     * 30.
     */
    fun toContentValuesWithTime(newTime: Int): ContentValues {
        val cv = ContentValues()
        cv.put("song_id", songId)
        cv.put("song_code", songCode)
        cv.put("temp", temp)
        cv.put("tone", tone)
        cv.put("time", newTime)
        return cv
    }

    class Builder {
        /**
         * Unset fields default to empty strings and zeros.
         */
        private var songId: String = ""
        private var songCode: String = ""
        private var temp = 0
        private var tone = 0
        private var time = 0

        fun setSongId(id: String): Builder {
            this.songId = id
            return this
        }

        fun setSongCode(code: String): Builder {
            this.songCode = code
            return this
        }

        fun setTemp(temp: Int): Builder {
            this.temp = temp
            return this
        }

        fun setTone(tone: Int): Builder {
            this.tone = tone
            return this
        }

        fun setTime(time: Int): Builder {
            this.time = time
            return this
        }

        /**
         * Returns a new SongEntry on each call, built from the current values.
         */
        fun build(): SongEntry {
            return SongEntry(songId, songCode, temp, tone, time)
        }
    }
}
