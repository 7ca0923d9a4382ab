/*
 * Contract for announcing chat messages, with received and sent ones reported separately.
 */
package app.broadcast

import app.song.ChatMessage

interface ChatNotifier {
    fun broadcastReceived(item: ChatMessage)
    fun broadcastSent(item: ChatMessage)
}
