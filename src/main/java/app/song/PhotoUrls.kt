/*
 * Holds a small and an original image URL and compares instances by both values. The URLs can be
 * empty, passed in directly, or built from a photo name by the third constructor.
 */
package app.song

class PhotoUrls{
    val small: String
    val original: String

    constructor(){
        small = ""
        original = ""
    }


    constructor(small: String, original: String){
        this.small =  small

        this.original = original
    }

    /**
     * An empty name gives empty URLs. A name containing ';' is split on it and its first part is used
     * in both URLs.
     */
    constructor(photoName: String){
        if(photoName.isEmpty()){
            small = ""
            original = ""
        }else {
            // For example, "abc;def" gives "abc", and "abc" is then used in both URLs.
            val finalPhotoName: String = if (photoName.contains(";")) {
                val split = photoName.split(";").toTypedArray()
                split.first()
            } else {
                photoName
            }

            // The name appears twice in each URL; for "abc" the small URL ends in
            // song/abc/170x170/abc.jpg and the original URL ends in song/abc/abc.jpg.
            small = "http://media.songhost.example/song/$finalPhotoName/170x170/$finalPhotoName.jpg"

            original = "http://media.songhost.example/song/$finalPhotoName/$finalPhotoName.jpg"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is PhotoUrls) return false
        if (this.small != other.small) return false
        if (this.original != other.original) return false

        return true
    }

    override fun hashCode(): Int {
        var result = this.small.hashCode()
        result = 31 * result + this.original.hashCode()
        return result
    }

}
