package app.ui.song

/**
 * A row holder that releases what its last bind took when the row is recycled.
 */
interface Unbindable {

    fun unbind()

}
