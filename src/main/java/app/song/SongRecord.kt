/*
 * Holds a user's saved state for one song: order, tempo, tone, update and delete timestamps, and
 * an optional list of ToneSetting. It maps that state to three kinds of database rows (a full
 * write, a creation row and a sync row) and serializes the settings to a JSON array. settings
 * stays null until the builder is given a list or addSetting creates one.
 */
package app.song

import android.content.ContentValues
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import evolution.studio.evoclubuserseries.application.utils.TimeUtils
import org.json.JSONArray
import org.json.JSONObject

class SongRecord private constructor(
    val songId: String,
    val order: Int,
    var temp: Int,
    var tone: Int,
    var updatedAt: Long,
    var deletedAt: Long,
    settings: MutableList<ToneSetting>?
){
    var settings: MutableList<ToneSetting>?
        private set

    init {
        this.settings = settings
    }

    /**
     * Each setting becomes an object with code, tone and temp. A null list yields "[]". A
     * throwable is logged, and the array built up to that point is returned.
     */
    fun settingsToJson(): String = JSONArray().apply {
        try {
            settings?.forEach { item ->
                JSONObject()
                    .put("code", item.code)
                    .put("tone", item.tone)
                    .put("temp", item.temp)
                    .let { put(it) }
            }
        } catch (throwable: Throwable) {
            LogUtils.logThrowable(throwable)
        }
    }.toString()



    /**
     * Replaces the contents in place, keeping the same list object. When settings is null, this
     * does nothing.
     */
    fun setSettings(settingsList: MutableList<ToneSetting>) {
        this.settings?.clear();
        this.settings?.addAll(settingsList);
    }


    /**
     * Linear search that returns the first index whose code matches, or -1 when there is no match
     * or settings is null.
     */
    private fun indexOfSettings(item: ToneSetting): Int {
        this.settings.let {
            if (null == it) {
                return -1;
            } else {
                var i: Int = 0;
                val size = it.size
                while (i < size) {
                    if (it[i].code == item.code) {
                        return i;
                    }
                    i++;
                }
            }
        }
        return -1;
    }

    /**
     * Keeps one setting per code by removing an existing match and appending the new item at the
     * end. For example, [A, B] plus a new A gives [B, A].
     */
    fun addSetting(item: ToneSetting) {
        this.settings.let {
            if (null == it) {
                // A fresh list has no entries to replace, so the item is simply added below.
                this.settings = mutableListOf<ToneSetting>();
            } else {
                val indexOfSettings: Int = indexOfSettings(item);
                if (indexOfSettings != -1) {
                    it.removeAt(indexOfSettings);
                }
            }
        }
        this.settings?.add(item);
    }

    /**
     * Writes every scalar column; the settings list is not part of this row.
     */
    fun toContentValues(isSynchronized: Boolean): ContentValues {
        val values = ContentValues()
        values.put("song_id", songId)
        values.put("ord", order)
        values.put("temp", temp)
        values.put("tone", tone)
        values.put("updated_at", updatedAt)
        values.put("deleted_at", deletedAt)
        values.put("song_synchronized", if (isSynchronized) 1 else 0)
        return values
    }

    /**
     * Sets this record's updatedAt and deletedAt to the same current time before writing them.
     * temp and tone are written as 0, and the row is marked unsynchronized; song_id and ord are
     * left out.
     */
    fun toCreateValues(): ContentValues {
        updatedAt = TimeUtils.currentTimeSeconds();
        deletedAt = updatedAt;
        val values = ContentValues()
        values.put("temp", 0)
        values.put("tone", 0)
        values.put("updated_at", updatedAt)
        values.put("deleted_at", deletedAt)
        values.put("song_synchronized", 0)
        return values
    }

    /**
     * Writes only the order and update time, and marks the row unsynchronized again.
     */
    fun toSyncValues(): ContentValues {
        val values = ContentValues()
        values.put("ord", order)
        values.put("updated_at", updatedAt)
        values.put("song_synchronized", 0)
        return values
    }


    class SongRecordBuilder {
        private var songId: String = "";
        private var order: Int = 0;
        private var temp: Int = 0;
        private var tone: Int = 0;
        private var updatedAt: Long = 0;
        private var deletedAt: Long = 0;
        /**
         * Passed to the record without copying, so later setSettings or addSetting calls change
         * the list the caller gave to the builder.
         */
        private var settings: MutableList<ToneSetting>?


        init {
            settings = null
        }

        fun setSongId(id: String): SongRecordBuilder {
            this.songId = id;
            return this;
        }

        fun setOrder(order: Int): SongRecordBuilder {
            this.order = order;
            return this;
        }

        fun setUpdatedAt(updatedAt: Long): SongRecordBuilder {
            this.updatedAt = updatedAt;
            return this;
        }

        fun setDeletedAt(deletedAt: Long): SongRecordBuilder {
            this.deletedAt = deletedAt;
            return this;
        }

        fun setTone(tone: Int): SongRecordBuilder {
            this.tone = tone;
            return this;
        }

        fun setTemp(temp: Int): SongRecordBuilder {
            this.temp = temp;
            return this;
        }

        fun setSettings(list: MutableList<ToneSetting>): SongRecordBuilder {
            this.settings = list;
            return this
        }

        fun build(): SongRecord {
            return SongRecord(songId, order, temp, tone, updatedAt, deletedAt, settings);
        }
    }


    companion object
}
