// Stand-in for the Facebook login SDK's com.facebook.login.LoginResult (a sign-in service, not rebuilt here).
package com.facebook.login

import com.facebook.AccessToken

/**
 * A successful login: the new token and the permissions granted and declined.
 */
class LoginResult(val accessToken: AccessToken,
                  val recentlyGrantedPermissions: Set<String>,
                  val recentlyDeniedPermissions: Set<String>)
