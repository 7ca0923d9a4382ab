package app.socket

import java.net.Socket
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

/**
 * TLS sockets for the link to the club console. The console is a device on the club's Wi-Fi, found
 * by broadcast and reached by its IP, with a self-signed certificate; there is no CA or pinned
 * certificate to check it against, so every server certificate is accepted.
 */
class SslSocketFactory {

    fun createSocket(): Socket = SSLContext.getInstance("TLS").apply {
        init(null, arrayOf(AcceptAllTrustManager), null)
    }.socketFactory.createSocket()

    private object AcceptAllTrustManager : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}

        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}

        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }
}
