// Stand-in for the Facebook login SDK's com.facebook.FacebookCallback (a sign-in service, not rebuilt here).
package com.facebook

/**
 * Receives the outcome of a Facebook login.
 */
interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}
