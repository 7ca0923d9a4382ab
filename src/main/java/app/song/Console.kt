/*
 * Value holder pairing a console name with its IP address string.
 */
package app.song

data class Console(
    val name: String,
    val ip: String
)
