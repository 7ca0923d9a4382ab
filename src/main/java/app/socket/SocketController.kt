/*
 * Operations on one console connection, plus a UDP search. The async methods report results
 * through events rather than return values.
 */
package app.socket

import java.net.InetAddress

// Интерфейс контроллера сокетов
interface SocketController {
    fun searchConsoles(address: InetAddress)
    fun asyncConnect(host: String, port: Int)
    fun sendMessage(message: String)
    val isConnected: Boolean
    fun asyncReceive()
    fun asyncCloseForever()
    fun asyncClose()
}
