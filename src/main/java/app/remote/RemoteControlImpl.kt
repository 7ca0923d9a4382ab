/*
 * Implements RemoteControl by forwarding to a SocketController. Most commands ask the
 * JsonRequestBuilder for a request and pass it to sendMessage, while connect, connectTo, stop,
 * close and playPrevious call socket operations directly. isPlaying and the ready flag are local
 * state only and send nothing over the socket.
 */
package app.remote

import app.json2.JsonRequestBuilder
import app.socket.SocketController
import app.song.ChatMessage
import app.song.Song
import app.song.SongQueue
import java.net.InetAddress

class RemoteControlImpl(
        private val client: SocketController,
        private val converter: JsonRequestBuilder
) : RemoteControl {
    /**
     * A plain flag set by callers; nothing in this class changes it after construction.
     */
    override var isPlaying = false
    /**
     * Changed only through setReady and read by isReady; starts false.
     */
    private var ready = false

    override fun connect(address: InetAddress) {
        client.searchConsoles(address)
    }

    override fun toggleShuffle() {
        client.sendMessage(converter.buildPingRequest())
    }

    override fun stop() {
        client.asyncReceive()
    }

    override fun close() {
        client.asyncClose()
    }

    /**
     * Read from the client on every access rather than cached here.
     */
    override val isConnected: Boolean
        get() = client.isConnected

    override fun skipToNext() {
        client.sendMessage(converter.buildAuthorizationRequest())
    }

    override fun playPrevious() {
        client.asyncCloseForever()
    }

    override fun playSong(uid: Int, song: Song, startPos: Int, endPos: Int, loop: Int) {
        client.sendMessage(converter.buildAddToQueueRequest(uid, song, startPos, endPos, loop))
    }

    override fun addItem(item: ChatMessage) {
        client.sendMessage(converter.buildSendMessageRequest(item))
    }

    override fun connectTo(ip: String) {
        // Connects to the given IP on fixed port 27021; the IP string is passed through unchanged,
        // with no parsing in this class.
        client.asyncConnect(ip, 27021)
    }

    override fun pairWithPin(pin: String) {
        client.sendMessage(converter.buildCheckPinRequest(pin))
    }

    override fun setSongQueue(pos: Int, songQueue: SongQueue) {
        client.sendMessage(converter.buildRemoveFromQueueRequest(pos, songQueue))
    }

    override fun setVolume(volume: Int) {
        client.sendMessage(converter.buildSetInfoRequest(volume))
    }

    override fun requestStatus() {
        client.sendMessage(converter.buildGetTableCountRequest())
    }

    override fun seek(pos: Int) {
        client.sendMessage(converter.buildGetQueueDataRequest(pos))
    }

    override fun setReady(ready: Boolean) {
        this.ready = ready
    }

    override fun isReady(): Boolean {
        return ready
    }

    override fun removeItem(item: ChatMessage) {
        client.sendMessage(converter.buildReceiveMessageRequest(item))
    }

    override fun changeSong(
            pos: Int,
            changeSong: SongQueue,
            song: Song,
            startPos: Int,
            endPos: Int,
            loop: Int
    ) {
        client.sendMessage(converter.buildChangeInQueueRequest(pos, changeSong, song, startPos, endPos, loop))
    }

}
