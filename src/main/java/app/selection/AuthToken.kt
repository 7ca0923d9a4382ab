package app.selection

/**
 * An access token from a social sign-in, with the e-mail the account was given under.
 */
class AuthToken(val token: String, val email: String)
