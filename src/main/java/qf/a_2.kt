/*
 * Initializes an exchange for the current call, copies the chain to carry it, and proceeds with
 * the unchanged request.
 */
package qf

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

internal object a_2 : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val realChain = chain as RealInterceptorChain
        val nextChain = realChain.copy(exchange = realChain.call.initExchange(realChain))
        return nextChain.proceed(realChain.request())
    }
}
