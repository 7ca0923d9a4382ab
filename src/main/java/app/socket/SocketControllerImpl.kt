/*
 * Keeps one TLS socket to a console and runs a UDP search for consoles. Each call starts a new
 * background thread and reports the outcome only by posting events to the EventSink. Connect, send
 * and both closes run their bodies under the lock on SocketControllerImpl::class.java, so they run
 * one at a time across all instances. asyncReceive locks only to read the socket field.
 * asyncConnect sets the shared socket and connectedHost; send and receive need a connected socket,
 * or they post SingletonMarker.
 */
package app.socket

import evolution.studio.evoclubuserseries.application.utils.LogUtils
import eventbus.EventSink
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Scanner
import javax.net.ssl.SSLSocket
import values.EmptyMarker
import values.Message
import values.NoOpMarker
import values.Notice
import values.SingletonMarker

// Реализация контроллера сокетов
class SocketControllerImpl(private val busManager: EventSink) : SocketController {
    /**
     * This is null before a successful connect and after a close, so each worker checks for null
     * and isConnected before use.
     */
    private var socket: SSLSocket? = null // Сокет
    /**
     * This is set only after connect succeeds, and asyncConnect compares it with the requested
     * host to decide whether to reuse the socket.
     */
    private var connectedHost: String? = null // Хост

    init {
        LogUtils.logConsole("$TAG: create instance") // Логи
    }

    /**
     * The field is nulled even when close throws, so the next connect always builds a new socket.
     * Its one caller, asyncConnect, holds the class lock.
     */
    private fun closeSocket() {
        try {
            socket?.close()
        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }
        socket = null
    }

    override fun searchConsoles(address: InetAddress) {
        LogUtils.logConsole("$TAG: searchConsoles") // Логи
        // The lock covers only starting the thread, and the search itself takes no lock, so it can
        // run while socket work is in progress.
        synchronized(SocketControllerImpl::class.java) {
            Thread {
                var datagramSocket: DatagramSocket? = null
                try {
                    datagramSocket = DatagramSocket()
                    datagramSocket.broadcast = true // Включен Broadcast
                    // Each receive waits at most 5000 ms. The loop has no other exit, so 5 s
                    // without a reply throws a timeout, which ends the search.
                    datagramSocket.soTimeout = 5000 // Тайм-аут
                    // Отправка Broadcast
                    val message = "{\"method\": \"request\"}".toByteArray()
                    val packet = DatagramPacket(message, message.size, address, 5353)
                    datagramSocket.send(packet)

                    // Ожидание ответов
                    val buf = ByteArray(1024) // Буфер 1 Кб
                    val responsePacket = DatagramPacket(buf, buf.size)
                    while (!datagramSocket.isClosed) {
                        datagramSocket.receive(responsePacket) // Прием ответов

                        // Обрезка пробелов и управляющих символов (в т.ч. нулей буфера)
                        val response = String(responsePacket.data, 0, responsePacket.length).trim { it <= ' ' }
                        LogUtils.logConsole("$TAG: searchConsoles | MessageConsoleEvent: $response") // Логи
                        // Each reply is posted as its own Message, in the order it arrives.
                        busManager.post(Message(response)) // Добавить эхо
                    }
                } catch (e: Throwable) {
                    LogUtils.logThrowable(e)
                } finally {
                    // This runs after a timeout or any other failure, so
                    // EVENT_SHOW_KARAOKE_SYSTEMS is posted once per search, after all the replies.
                    datagramSocket?.close()
                    LogUtils.logConsole("$TAG: searchConsoles | MessageConsoleEvent 2") // Логи
                    busManager.post(Message("EVENT_SHOW_KARAOKE_SYSTEMS")) // Добавить эхо
                }
            }.start()
        }
    }


    override fun asyncConnect(host: String, port: Int) {
        LogUtils.logConsole("$TAG: asyncConnect | $host:$port") // Логи
        synchronized(SocketControllerImpl::class.java) {
            // The inner lock makes the reuse check and the reconnect atomic with respect to sends,
            // closes and other connects.
            Thread { synchronized(SocketControllerImpl::class.java) {
                // Уже подключено
                if (socket != null && socket!!.isConnected && connectedHost == host) {
                    // Reusing a socket and opening a new one both post NoOpMarker.
                    LogUtils.logConsole("$TAG: asyncConnect | ConnectionOpenEvent 2") // Логи
                    busManager.post(NoOpMarker.INSTANCE) // Добавить эхо

                    // Инициализация подключения
                } else {
                    try {
                        // Any earlier socket, possibly to another host, is closed first, so at
                        // most one connection exists.
                        closeSocket()
                        socket = SslSocketFactory().createSocket() as SSLSocket // Создание сокета
                        // The connect gives up after 3000 ms, and a timeout or refusal goes to the
                        // catch.
                        socket!!.connect(InetSocketAddress(host, port), 3000) // Подключение к хосту
                        connectedHost = host // Добавить хост
                        socket!!.keepAlive = true
                        // tcpNoDelay sends small writes at once instead of batching them.
                        socket!!.tcpNoDelay = true
                        LogUtils.logConsole("$TAG: asyncConnect | ConnectionOpenEvent") // Логи
                        busManager.post(NoOpMarker.INSTANCE) // Добавить эхо
                    } catch (e: Throwable) {
                        LogUtils.logThrowable(e) // Логи
                        // This drops the half-built socket, so isConnected and later sends see no
                        // connection. EmptyMarker is also the event that asyncClose posts.
                        closeSocket()
                        LogUtils.logConsole("$TAG: asyncConnect | ConnectionCloseEvent") // Логи
                        busManager.post(EmptyMarker.INSTANCE) // Добавить эхо
                    }
                }
            } }.start()
        }
    }

    override fun sendMessage(message: String) {
        LogUtils.logConsole("$TAG: sendMessage | isConnected=" + socket?.isConnected + ", message=" + message) // Логи
        synchronized(SocketControllerImpl::class.java) {
            // Holding the lock keeps a write from overlapping a connect or a close.
            Thread { synchronized(SocketControllerImpl::class.java) {
                if (socket != null && socket!!.isConnected) {
                    try {
                        // Отправка сообщения
                        val out = socket!!.getOutputStream()
                        // Kotlin's toByteArray() gives UTF-8, and the message is written exactly
                        // as given, with nothing appended.
                        out.write(message.toByteArray())
                        socket!!.getOutputStream().flush()
                    } catch (e: Throwable) {
                        LogUtils.logThrowable(e) // Логи
                        LogUtils.logConsole("$TAG: sendMessage | MessageFailedEvent") // Логи
                        busManager.post(SingletonMarker.INSTANCE) // Добавить эхо
                    }
                } else {
                    LogUtils.logConsole("$TAG: sendMessage | MessageFailedEvent 2") // Логи
                    // Having no connection posts the same SingletonMarker as a failed write, and a
                    // successful send posts nothing.
                    busManager.post(SingletonMarker.INSTANCE) // Добавить эхо
                }
            } }.start()
        }
    }

    /**
     * This reads the field without taking the class lock and logs every call.
     */
    override val isConnected: Boolean
        get() {
            var connected = false
            if (socket != null && socket!!.isConnected) {
                connected = true
            }
            LogUtils.logConsole("$TAG: isConnected | $connected")
            return connected
        }

    override fun asyncReceive() {
        LogUtils.logConsole("$TAG: asyncReceive | socket isNull=" + (socket == null))
        synchronized(SocketControllerImpl::class.java) {
            Thread {
                // Only the field read is locked. The blocking read below runs outside the lock, so
                // sends and closes are not held up while waiting for data.
                val s = synchronized(SocketControllerImpl::class.java) { socket }
                if (s != null && s.isConnected) {
                    try {
                        // One call does a single read of at most 20240 bytes, so the caller must
                        // call again to keep receiving.
                        val bufferSize = 20240
                        val buffer = ByteArray(bufferSize)
                        val bytesRead = s.getInputStream().read(buffer, 0, bufferSize)
                        // A result of -1 at end of stream posts nothing, so a closed peer raises
                        // no event here.
                        if (bytesRead > 0) {
                            val allData = String(buffer, 0, bytesRead)
                            // Data "a\nb\r\nc" posts Notice("a"), Notice("b") and then
                            // Notice("c"); the last line needs no terminator.
                            val scanner = Scanner(allData)
                            while (scanner.hasNextLine()) {
                                val line = scanner.nextLine()
                                LogUtils.logConsole(TAG + ": asyncReceive | MessageReceivedEvent: " + line) // Логи
                                busManager.post(Notice(line)) // Добавить эхо
                            }
                            scanner.close()
                        }
                    } catch (e: Throwable) {
                        LogUtils.logThrowable(e)
                        LogUtils.logConsole("$TAG: asyncReceive | MessageFailedEvent")
                        // Any exception from the read posts SingletonMarker, the same event as a
                        // failed send.
                        busManager.post(SingletonMarker.INSTANCE) // Добавить эхо
                    }
                } else {
                    LogUtils.logConsole("$TAG: asyncReceive | MessageFailedEvent 2") // Логи
                    busManager.post(SingletonMarker.INSTANCE) // Добавить эхо
                }
            }.start()
        }
    }

    /**
     * This does the same close as asyncClose but posts no event. If close throws, the field stays
     * set.
     */
    override fun asyncCloseForever() {
        LogUtils.logConsole("$TAG: asyncCloseForever | socket isNull=" + (socket == null))
        synchronized(SocketControllerImpl::class.java) {
            Thread { synchronized(SocketControllerImpl::class.java) {
                if (socket != null) {
                    try {
                        if (socket != null) {
                            socket!!.close()
                        }
                        socket = null // Очистить экземпляр
                    } catch (e: Throwable) {
                        LogUtils.logThrowable(e)
                    }
                }
            } }.start()
        }
    }

    override fun asyncClose() {
        LogUtils.logConsole("$TAG: asyncClose | socket isNull=" + (socket == null))
        synchronized(SocketControllerImpl::class.java) {
            Thread { synchronized(SocketControllerImpl::class.java) {
                if (socket != null) {
                    try {
                        if (socket != null) {
                            socket!!.close()
                        }
                        socket = null // Очистить экземпляр
                        LogUtils.logConsole("$TAG: asyncClose | ConnectionCloseEvent") // Логи
                        // EmptyMarker is posted only when a socket existed and closed without
                        // error; with no socket, nothing happens.
                        busManager.post(EmptyMarker.INSTANCE) // Добавить эхо
                    } catch (e: Throwable) {
                        LogUtils.logThrowable(e)
                    }
                }
            } }.start()
        }
    }

    companion object {
        /**
         * This is the prefix for every log line from this class.
         */
        private val TAG: String = SocketControllerImpl::class.java.simpleName
    }
}
