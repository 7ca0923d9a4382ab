/*
 * Holds one song's details: the song itself, its info rows, its update rows and four credit
 * strings, all as read-only properties. The primary constructor is private, so instances come from
 * SongDetailsBuilder or from the no-arg default constructor. Each builder setter returns the
 * builder for chaining. build passes the current field references straight into a new instance, so
 * the lists are shared rather than copied. Both the class and its builder compare and hash by all
 * seven fields.
 */
package app.song

import evolution.studio.evoclubuserseries.data.model.`object`.ListRow

class SongDetails private constructor(
    val song: Song,
    val songInfoList: List<SongInfo>,
    val updateList: List<ListRow.ItemRow>,
    val rightholder: String,
    val textAuthor: String,
    val musicAuthor: String,
    val publisher: String
) {
    /**
     * Default instance built from an empty Song builder, empty lists and blank credit strings.
     */
    constructor() : this(Song.SongBuilder().build(), emptyList(), emptyList(), "", "", "", "")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Needs an exact class match. A null argument has a null class and fails here before the
        // cast.
        if (javaClass != other?.javaClass) return false

        other as SongDetails

        if (song != other.song) return false
        if (songInfoList != other.songInfoList) return false
        if (updateList != other.updateList) return false
        if (rightholder != other.rightholder) return false
        if (textAuthor != other.textAuthor) return false
        if (musicAuthor != other.musicAuthor) return false
        if (publisher != other.publisher) return false

        return true
    }

    /**
     * Standard 31-multiplier fold over the fields in declaration order. For example, with song
     * hash h and both lists empty (an empty List hashes to 1), the result after the lists is
     * 31*(31*h+1)+1 = 961h+32.
     */
    override fun hashCode(): Int {
        var result = song.hashCode()
        result = 31 * result + songInfoList.hashCode()
        result = 31 * result + updateList.hashCode()
        result = 31 * result + rightholder.hashCode()
        result = 31 * result + textAuthor.hashCode()
        result = 31 * result + musicAuthor.hashCode()
        result = 31 * result + publisher.hashCode()
        return result
    }

    /**
     * Mutable accumulator whose fields start at the same defaults as the no-arg constructor, so
     * any setter may be skipped. build may be called repeatedly, and each call yields a new
     * SongDetails.
     */
    class SongDetailsBuilder {
        private var song: Song = Song.SongBuilder().build()
        private var songInfoList: List<SongInfo> = ArrayList()
        private var updateList: List<ListRow.ItemRow> = ArrayList()
        private var rightholder: String = ""
        private var textAuthor: String = ""
        private var musicAuthor: String = ""
        private var publisher: String = ""

        fun build(): SongDetails = SongDetails(song, songInfoList, updateList, rightholder, textAuthor, musicAuthor, publisher)

        fun setSongInfoList(songInfoList: List<SongInfo>) = apply { this.songInfoList = songInfoList }

        fun setMusicAuthor(musicAuthor: String) = apply { this.musicAuthor = musicAuthor }

        fun setPublisher(publisher: String) = apply { this.publisher = publisher }

        fun setRightholder(rightholder: String) = apply { this.rightholder = rightholder }

        fun setSong(song: Song) = apply { this.song = song }

        fun setTextAuthor(textAuthor: String) = apply { this.textAuthor = textAuthor }

        fun setUpdateList(updateList: List<ListRow.ItemRow>) = apply { this.updateList = updateList }

        /**
         * Builders are equal when their field values match. Because setters change those values, a
         * builder's hash changes after it is stored in a hash-based collection.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as SongDetailsBuilder

            if (song != other.song) return false
            if (songInfoList != other.songInfoList) return false
            if (updateList != other.updateList) return false
            if (rightholder != other.rightholder) return false
            if (textAuthor != other.textAuthor) return false
            if (musicAuthor != other.musicAuthor) return false
            if (publisher != other.publisher) return false

            return true
        }

        override fun hashCode(): Int {
            var result = song.hashCode()
            result = 31 * result + songInfoList.hashCode()
            result = 31 * result + updateList.hashCode()
            result = 31 * result + rightholder.hashCode()
            result = 31 * result + textAuthor.hashCode()
            result = 31 * result + musicAuthor.hashCode()
            result = 31 * result + publisher.hashCode()
            return result
        }
    }
}
