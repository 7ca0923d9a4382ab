/*
 * Checks that a string is a numeric IP address, using InetAddresses.isNumericAddress from API 29
 * onward and the deprecated Patterns.IP_ADDRESS regex before that.
 */
package app.fonts

import android.net.InetAddresses
import android.os.Build
import android.util.Patterns

class IpAddressValidator {

    fun isValidIp(ip: String): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        InetAddresses.isNumericAddress(ip)
    } else {
        @Suppress("DEPRECATION")
        Patterns.IP_ADDRESS.matcher(ip).matches()
    }
}
