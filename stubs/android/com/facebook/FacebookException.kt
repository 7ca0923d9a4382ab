// Stand-in for the Facebook login SDK's com.facebook.FacebookException (a sign-in service, not rebuilt here).
package com.facebook

/**
 * A failed Facebook login.
 */
open class FacebookException(message: String? = null) : RuntimeException(message)
