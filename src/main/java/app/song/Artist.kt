/*
 * Immutable artist record that can only be created through its nested Builder, which gathers
 * values by chained setters and passes them to the private constructor.
 */
package app.song

class Artist private constructor(
    val id: String,
    val name: String,
    val songCount: Int,
    val photo: PhotoUrls,
    val languageSlug: String
) {
    class Builder {
        /**
         * Fields left unset keep these defaults: empty strings, zero songs and a new PhotoUrls.
         */
        private var id: String = ""
        private var name: String = ""
        private var songCount: Int = 0
        private var photo: PhotoUrls = PhotoUrls()
        private var languageSlug: String = ""

        fun setId(id: String): Builder {
            this.id = id
            return this
        }

        fun setName(name: String): Builder {
            this.name = name
            return this
        }

        fun setSongCount(songCount: Int): Builder {
            this.songCount = songCount
            return this
        }

        fun setPhoto(photoUrl: PhotoUrls): Builder {
            this.photo = photoUrl
            return this
        }

        fun setLanguageSlug(languageSlug: String): Builder {
            this.languageSlug = languageSlug
            return this
        }

        /**
         * Each call creates a new Artist from the current values, so one Builder can produce
         * several.
         */
        fun build(): Artist {
            return Artist(id, name, songCount, photo, languageSlug)
        }
    }
}
