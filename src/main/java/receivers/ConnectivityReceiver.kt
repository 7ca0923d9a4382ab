/*
 * Turns each received broadcast into a connected or disconnected callback, where connected means
 * the active network uses Wi-Fi. hasNetwork uses the capabilities API on Android M and later, and
 * the deprecated NetworkInfo type on older versions. No callback fires when the context, the
 * intent or the ConnectivityManager is missing.
 */
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build

class ConnectivityReceiver(private val callback: ConnectivityCallback) : BroadcastReceiver() {

    // true only when the active network is Wi-Fi; null when no ConnectivityManager is available
    @Suppress("DEPRECATION")
    private fun hasNetwork(context: Context): Boolean? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        // Example: an active cellular network returns false, so onDisconnected is called even
        // though the device is online.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = manager.activeNetwork ?: return false
            val capabilities = manager.getNetworkCapabilities(network) ?: return false
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        } else {
            val network = manager.activeNetworkInfo ?: return false
            network.type == ConnectivityManager.TYPE_WIFI
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        intent ?: return
        // A null from hasNetwork ends the call without notifying the callback either way.
        if (hasNetwork(context) ?: return) callback.onConnected()
        else callback.onDisconnected()
    }

    interface ConnectivityCallback {
        fun onConnected()
        fun onDisconnected()
    }

}
