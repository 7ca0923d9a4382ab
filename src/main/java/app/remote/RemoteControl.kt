/*
 * Declares the operations the app calls on a remote connection: connecting by InetAddress or IP
 * string, pairing with a PIN, sending song, queue and ChatMessage commands, and a readiness flag.
 * RemoteControlImpl turns each call into an operation on a SocketController.
 */
package app.remote

import app.song.ChatMessage
import app.song.Song
import app.song.SongQueue
import java.net.InetAddress

interface RemoteControl {
    val isConnected: Boolean

    fun isReady(): Boolean

    /**
     * Writable by callers; the implementation only stores it.
     */
    var isPlaying: Boolean

    fun connect(address: InetAddress)

    fun connectTo(ip: String)

    fun close()

    fun stop()

    fun pairWithPin(pin: String)

    fun requestStatus()

    fun playSong(uid: Int, song: Song, startPos: Int, endPos: Int, loop: Int)

    fun changeSong(
            pos : Int,
            changeSong: SongQueue,
            song: Song,
            startPos: Int,
            endPos: Int,
            loop: Int
    )

    fun setSongQueue(pos: Int, songQueue: SongQueue)

    fun addItem(item: ChatMessage)

    fun removeItem(item: ChatMessage)

    fun toggleShuffle()

    fun skipToNext()

    fun playPrevious()

    fun setReady(ready: Boolean)

    fun seek(pos: Int)

    fun setVolume(volume: Int)
}
