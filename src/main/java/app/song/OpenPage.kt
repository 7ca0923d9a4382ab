/*
 * Page-open request whose toString renders only value as a one-field JSON object.
 */
package app.song

class OpenPage(
    val key: String,
    val value: String,
    val photo: String
) {
    var handled: Boolean = false
        get
        set(value) {
            field = value
        }

    override fun toString(): String {
        return "{\"open_page\": \"$value\"}"
    }
}
