/*
 * Contract to attach to an IdListSource and later detach again.
 */
package app.view2

import app.song.IdListSource

interface Listener {
    fun attachListener(idListSource: IdListSource)
    fun detachListener()
}
