/*
 * Discovers consoles on the local network by broadcasting a UDP request and passing each reply
 * that parses to the callback. onStart resets the flags, runs the blocking socket work on a new
 * thread and starts a 5 s coroutine that closes the socket if nothing has answered. release closes
 * the socket the same way from outside. Closing the shared socket makes a blocked receive throw,
 * and that throw is turned into callback.onCancel, so every way a search ends reports back through
 * the callback.
 */
package app.connect

import app.callbacks.ResultCallback
import device.DeviceRepository
import app.json2.JsonResponseParser
import contract.ConnectConsoleContract
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import presenter.BasePresenter
import java.net.DatagramPacket
import java.net.DatagramSocket

/**
 * Console search presenter.
 * This class fetch available console lists by UDP connection.
 */
class ConnectConsolePresenter(
    private val callback: ResultCallback,
    private val deviceRepo: DeviceRepository,
    private val tcpResultConverter: JsonResponseParser,
) : BasePresenter(), ConnectConsoleContract {

    /**
     * Shared by the fetch thread, the timeout coroutine and release; whoever closes it also nulls
     * it, and closing it is how a receive waiting with no timeout gets stopped.
     */
    @Volatile
    private var socket: DatagramSocket? = null
    /**
     * Set by release so that a fetch thread which creates its socket after release already ran
     * closes that socket at once instead of broadcasting.
     */
    @Volatile
    private var released = false
    private var timeoutJob: Job? = null
    /**
     * Written by the fetch thread on the first parsed reply and read by the timeout coroutine to
     * decide whether the socket stays open past 5 s.
     */
    private var consoleFound = false

    override fun onStart() {
        LogUtils.logConsole("Fetch console")
        consoleFound = false
        released = false
        // Socket calls block, so discovery runs on its own thread while the timeout runs alongside
        // it.
        Thread { fetchConsoleSafely() }.start()
        runTimeout()
    }

    override fun release() {
        super.release()
        released = true
        timeoutJob?.cancel()
        timeoutJob = null
        closeSocket()
    }

    /**
     * Run timeout that interrupt connection.
     */
    private fun runTimeout() {
        LogUtils.logConsole("Fetch console: runTimeout")
        timeoutJob?.cancel()
        timeoutJob = getIoScope().launch {
            val start = System.currentTimeMillis()
            LogUtils.logConsole("Fetch console: interrupt delay start")
            delay(5000)
            // If a console answered within 5 s the socket is left open, and replies keep arriving
            // until release closes it.
            if (!consoleFound) {
                LogUtils.logConsole("Fetch console: interrupt happened")
                closeSocket()
            } else {
                LogUtils.logConsole("Fetch console: skip interrupt")
            }
            LogUtils.logConsole("Fetch console: " +
                "interrupt connection and close / time: ${System.currentTimeMillis() - start}")
        }
    }

    private fun fetchConsoleSafely() {
        try {
            fetchConsole()
        } catch (throwable: Throwable) {
            LogUtils.logConsole("Fetch console: thread catch / show empty screen")
            LogUtils.logThrowable(throwable)
            // A socket closed by the timeout or release, or an elapsed 10 s wait, ends up here, so
            // the caller gets onCancel just as on a normal end.
            callback.onCancel()
        }
    }

    private fun fetchConsole() {
        LogUtils.logConsole("Fetch console: prepare socket")
        socket = DatagramSocket().apply { broadcast = true }
        // Covers release running before the assignment above, when closeSocket had nothing to
        // close yet.
        if (released) {
            closeSocket()
            return
        }
        // The 10 s limit bounds only the wait for the first reply, because receiveAnswers drops it
        // to 0 (wait forever) once a packet arrives.
        socket?.soTimeout = 10000
        sendRequest()
        receiveAnswers()
        LogUtils.logConsole("Fetch console: end fetch data / close connection")
        callback.onCancel()
        socket?.close()
        socket = null
    }

    private fun sendRequest() {
        val socket = socket ?: return
        val broadcastAddress = deviceRepo.broadcastAddress()
        LogUtils.logConsole("Fetch console: send request / broadcastAddress = $broadcastAddress")
        val sendData = """{"method": "request"}""".toByteArray(Charsets.UTF_8)
        socket.send(DatagramPacket(sendData, sendData.size, broadcastAddress, 5353))
        LogUtils.logConsole("Fetch console: request was sent")
    }

    private fun receiveAnswers() {
        val socket = socket ?: return
        LogUtils.logConsole("Fetch console: start receive answer")
        val receiveData = ByteArray(1024)
        val receivePacket = DatagramPacket(receiveData, receiveData.size)
        var count = 0
        // The packet starts with length 1024, so the loop is entered. After each receive, length
        // is the size of that datagram, so only an empty datagram ends the loop normally;
        // otherwise it runs until receive throws.
        while (receivePacket.length != 0) {
            count++
            LogUtils.logConsole("Fetch console: while circle: $count")
            socket.receive(receivePacket)
            // trims control characters too, including the buffer's trailing zero bytes
            val response = String(receivePacket.data, 0, receivePacket.length).trim { it <= ' ' }
            LogUtils.logConsole("Fetch console: received '$response'")
            // Replies that parseServerInfo rejects are skipped, and each accepted one is delivered
            // at once rather than collected.
            tcpResultConverter.parseServerInfo(response)?.let {
                LogUtils.logConsole("Fetch console: add console to list")
                consoleFound = true
                callback.onResult(it)
            }
            if (socket.soTimeout != 0) socket.soTimeout = 0
        }
    }

    private fun closeSocket() {
        socket?.close()
        socket = null
    }

}
