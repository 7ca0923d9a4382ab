/*
 * Receives a changed name, tempo and tone, all as strings.
 */
package callbacks

interface DetailsCallback {

    fun onDetailsChanged(name: String, tempo: String, tone: String)

}
