/*
 * Holds a database id and two download URLs, exposed through nullable-typed getters that return
 * the stored strings unchanged.
 */
package app.song

class RemoteDatabase (val id: Int, private val amazonDbUrl: String, private val amazonZipDictionaryUrl: String) {

    val dbUrl: String?
        get() = amazonDbUrl

    val zipDictionaryUrl: String?
        get() = amazonZipDictionaryUrl
}
