/*
 * Describes a language by slug and display name, with a mutable selection flag. Equality and
 * hashCode use only slug and name, so toggling isSelected never changes how instances match in
 * sets or maps.
 */
package app.song

class Language(val slug: String,
               val name: String ) {

    var isSelected: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Language) return false

        if (slug != other.slug) return false
        if (name != other.name) return false


        return true
    }

    override fun hashCode(): Int {
        var result = slug.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "Language(slug=$slug, name=$name)"
    }

}
