package device

import java.net.InetAddress

/**
 * The device's network state, as the screens and the console search need it.
 */
interface DeviceRepository {

    /**
     * True while the active network is connected.
     */
    fun isOnline(): Boolean

    fun isWifiEnabled(): Boolean

    /**
     * The broadcast address of the Wi-Fi network, where console search requests are sent.
     */
    fun broadcastAddress(): InetAddress

    /**
     * How many networks are connected right now.
     */
    fun getDeviceCount(): Int
}
