/*
 * Implements DeviceRepository on the system ConnectivityManager and WifiManager. The Suppress
 * covers their deprecated NetworkInfo, DhcpInfo and network-listing calls.
 */
package device

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import java.net.InetAddress

@Suppress("DEPRECATION")
class DeviceRepositoryImpl(context: Context) : DeviceRepository {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * The WifiManager is taken from the application context, so it keeps no reference to a
     * shorter-lived context.
     */
    private val wifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    override fun isOnline(): Boolean = connectivityManager.activeNetworkInfo?.isConnected == true

    override fun isWifiEnabled(): Boolean = wifiManager.isWifiEnabled

    /**
     * Built from the DHCP address and netmask (stored low byte first); without them this is
     * 255.255.255.255.
     */
    override fun broadcastAddress(): InetAddress {
        val dhcp = wifiManager.dhcpInfo
        val netmask = dhcp?.netmask ?: 0
        val broadcast = ((dhcp?.ipAddress ?: 0) and netmask) or netmask.inv()
        // Byte k takes bits 8k to 8k+7, so the lowest byte becomes the first octet.
        val quads = ByteArray(4) { k -> (broadcast shr (k * 8) and 0xFF).toByte() }
        return InetAddress.getByAddress(quads)
    }

    /**
     * Only networks whose info reports connected are counted; a null info counts as not connected.
     */
    override fun getDeviceCount(): Int =
        connectivityManager.allNetworks.count { connectivityManager.getNetworkInfo(it)?.isConnected == true }
}
