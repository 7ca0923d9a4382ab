/*
 * Describes a song that can only be created through SongBuilder, because the constructor is
 * private. Builder fields default to empty strings, an empty PhotoUrls and false flags, so any
 * field left unset takes one of these defaults. equals and hashCode cover all eight properties,
 * including the mutable ones. Changing name, photo or isSelected while a Song is held in a HashSet
 * or used as a map key therefore leaves it stored under a stale hash.
 */
package app.song

class Song
private constructor(id: String,
           name: String,
           artistId: String,
           artistName: String,
           languageSlug: String,
           photo: PhotoUrls,
           selected: Boolean,
           locked: Boolean
) {
    var id: String
    var name: String
    var artistId: String
    var artistName: String
    val languageSlug: String
    var photo: PhotoUrls
        // From outside the class, photo can be changed only through setPhotoUrl.
        private set
    var isSelected: Boolean
    val isLocked: Boolean


    init {
        this.id = id
        this.name = name
        this.artistId = artistId
        this.artistName = artistName
        this.languageSlug = languageSlug
        this.photo = photo
        isSelected = selected
        isLocked = locked
    }

    fun setPhotoUrl(photoUrl: String){
        // Both URLs get the same string. This differs from PhotoUrls(photoName), which builds two
        // different URLs from a name.
        this.photo = PhotoUrls(photoUrl, photoUrl)
    }


    override fun equals(other: Any?): Boolean {
        if (other !is Song) return false
        if (other.id != id) return false
        if (other.name != name) return false
        if (other.artistId != artistId) return false
        if (other.artistName != artistName) return false
        if (other.languageSlug != languageSlug) return false
        if (other.photo != photo) return false
        if (other.isSelected != isSelected) return false
        if (other.isLocked != isLocked) return false
        return true
    }

    override fun hashCode(): Int{
        var result: Int = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + artistId.hashCode()
        result = 31 * result + artistName.hashCode()
        result = 31 * result + languageSlug.hashCode()
        result = 31 * result + photo.hashCode()
        result = 31 * result + isSelected.hashCode()
        result = 31 * result + isLocked.hashCode()
        return result
    }


    // Each setter returns the builder so calls can be chained. build can be called repeatedly;
    // each call makes a new Song from the current values.
    class SongBuilder {
        private var id: String = ""
        private var name: String = ""
        private var artistId: String = ""
        private var artistName: String = ""
        private var languageSlug: String = ""
        /**
         * An empty PhotoUrls, with both URLs empty, is used when no photo is set.
         */
        private var photo: PhotoUrls = PhotoUrls()
        private var selected: Boolean = false
        private var locked: Boolean = false


        fun setId(id: String): SongBuilder {
            this.id = id;
            return this;
        }

        fun setName(name: String): SongBuilder {
            this.name = name;
            return this;
        }

        fun setArtistId(artistId: String): SongBuilder {
            this.artistId = artistId;
            return this;
        }

        fun setArtistName(artistName: String): SongBuilder {
            this.artistName = artistName;
            return this;
        }

        fun setLanguageSlug(languageSlug: String): SongBuilder {
            this.languageSlug = languageSlug;
            return this;
        }


        fun setPhoto(photoUrl: PhotoUrls): SongBuilder {
            this.photo = photoUrl;
            return this;
        }



        fun setSelected(selected: Boolean): SongBuilder {
            this.selected = selected;
            return this;
        }

        fun setLocked(locked: Boolean): SongBuilder {
            this.locked = locked;
            return this;
        }

        fun build(): Song {
            return Song(id, name, artistId, artistName, languageSlug,
                photo,  selected,  locked);
        }
    }
}
