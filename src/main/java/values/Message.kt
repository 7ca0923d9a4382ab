/*
 * Wraps a message string; the empty companion object lets extension functions be declared on it.
 */
package values

class Message(val message: String) {

    companion object

}
