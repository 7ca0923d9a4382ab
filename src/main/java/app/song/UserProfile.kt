/*
 * Mutable user name, email and optional URL.
 */
package app.song

data class UserProfile(
    var name: String,
    var email: String,
    var url: String?
)
