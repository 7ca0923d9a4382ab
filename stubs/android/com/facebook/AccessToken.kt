// Stand-in for the Facebook login SDK's com.facebook.AccessToken (a sign-in service, not rebuilt here).
package com.facebook

/**
 * The token a Facebook login hands out, for the user it names and the permissions granted.
 */
class AccessToken(val token: String, val userId: String, val permissions: Set<String>) {
    companion object {
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        @JvmStatic
        fun setCurrentAccessToken(token: AccessToken?) {
            current = token
        }
    }
}
