/*
 * Serializes outgoing server requests as JSON strings. Most builders fill the same envelope:
 * stuff, method, an id naming the method, udid taken from the injected DeviceId's androidId, and a
 * params object that carries the table and the values for that call. The receive-message
 * acknowledgement sends only method and a result object. Each builder catches any Throwable, logs
 * it and still returns the object, so a failure yields only the keys put before the error,
 * possibly "{}". No builder checks its arguments.
 */
package app.json2

import app.library.model.DeviceId
import app.song.ChatMessage
import app.song.Song
import app.song.SongQueue
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import org.json.JSONObject

class JsonRequestBuilder(private val androidKey: DeviceId) {

    fun buildAuthorizationRequest(): String {
        val obj = JSONObject()

        try {
            val paramsObj = JSONObject()
                .put("table", "null")

            // stuff is sent as the text "null"; only buildGetQueueDataRequest sets it to admin.
            obj.put("stuff", "null")
                .put("method", "is_authorization_required")
                .put("id", "android~is_authorization_required1")
                .put("udid", androidKey.androidId)
                .put("params", paramsObj)

        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }

        // A string is returned even after an exception.
        return obj.toString()
    }

    fun buildSetInfoRequest(table: Int): String {
        val obj = JSONObject()
        try {
            // user is always true for set_info; table carries the caller's table number.
            val paramsObj = JSONObject().put("table", table)
                .put("user", true)

            obj.put("stuff", "null")
                .put("method", "set_info")
                .put("id", "android~set_info1")
                .put("udid", androidKey.androidId)
                .put("params", paramsObj)

        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }

        return obj.toString()
    }

    fun buildReceiveMessageRequest(item: ChatMessage): String {
        val obj = JSONObject()
        try {
            // Echoes the received message with status delivered, keeping from and to as received
            // rather than swapping them.
            val resultObj = JSONObject().put("status", "delivered")
                .put("from", item.tableFrom)
                .put("to", item.tableTo)
                .put("text", item.message)

            // Unlike the other builders, this one sends no stuff, id, udid or params; the payload
            // sits under result.
            obj.put("method", "receive_message")
                .put("result", resultObj)
        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }

        return obj.toString()
    }

    fun buildSendMessageRequest(item: ChatMessage): String {
        val obj = JSONObject()
        try {
            // table and from both take tableFrom, so a message always goes out from the sender's
            // own table.
            val paramsObj = JSONObject()
                .put("table", item.tableFrom)
                .put("from", item.tableFrom)
                .put("to", item.tableTo)
                .put("text", item.message)

            obj.put("stuff", "null")
                .put("method", "send_message")
                .put("id", "Android~send_message" + androidKey.hashedId)
                .put("udid", androidKey.androidId)
                .put("params", paramsObj)
        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }

        return obj.toString()
    }

    fun buildCheckPinRequest(pin: String): String {

        val obj = JSONObject()

        try {

            val paramsObj = JSONObject()
                .put("table", "null")
                .put("pin", pin)

            obj.put("stuff", "null")
                .put("method", "check_pin")
                .put("id", "android~check_pin1")
                .put("udid", androidKey.androidId)
                .put("params", paramsObj)

        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }

        return obj.toString()
    }

    fun buildPingRequest(): String {
        val obj = JSONObject()
        try {
            // Same params as set_info, except that table is the text "null".
            val paramsObj = JSONObject().put("table", "null")
                .put("user", true)

            obj.put("stuff", "null")
                .put("method", "ping")
                .put("id", "android~ping5")
                .put("udid", androidKey.androidId)
                .put("params", paramsObj)
        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }

        return obj.toString()
    }

    fun buildAddToQueueRequest(
        table: Int,
        song: Song,
        code: Int,
        temp: Int,
        tone: Int,
    ): String {
        val obj = JSONObject()
        try {
            // Only the add request carries an action key; the change and remove requests have
            // none.
            val params = JSONObject()
                .put("action", "add")
                .put("table", table)
                .put("song", song.name)
                .put("artist", song.artistName)
                .put("code", code)
                .put("temp", temp)
                .put("tone", tone)
            obj.put("stuff", "null")
                .put("method", "add_to_queue")
                .put("id", "android~add_to_queue1")
                .put("udid", androidKey.androidId)
                .put("params", params)
        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }

        return obj.toString()
    }

    fun buildChangeInQueueRequest(
        table: Int,
        changeSong: SongQueue,
        song: Song,
        code: Int,
        temp: Int,
        tone: Int,
    ): String {
        val obj = JSONObject()
        try {
            // The new values go under code, temp and tone, while ocode, otemp and otone, taken
            // from changeSong, identify the queued entry being replaced.
            val params = JSONObject()
                .put("table", table)
                .put("song", song.name)
                .put("artist", song.artistName)
                .put("code", code)
                .put("temp", temp)
                .put("tone", tone)
                .put("ocode", changeSong.code)
                .put("otemp", changeSong.temp)
                .put("otone", changeSong.tone)
            obj.put("stuff", "null")
                .put("method", "change_in_queue")
                .put("id", "android~change_in_queue1")
                .put("udid", androidKey.androidId)
                .put("params", params)
        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }

        return obj.toString()
    }

    fun buildRemoveFromQueueRequest(
        table: Int,
        songQueue: SongQueue,
    ): String {
        val obj = JSONObject()
        try {
            val song = songQueue.song
            // The entry to remove is identified by song name, artist and its queued code, temp and
            // tone, all read from songQueue rather than passed separately.
            val paramsObj = JSONObject()
                .put("table", table)
                .put("song", song.name)
                .put("artist", song.artistName)
                .put("code", songQueue.code)
                .put("temp", songQueue.temp)
                .put("tone", songQueue.tone)

            obj.put("stuff", "null")
                .put("method", "remove_from_queue")
                .put("id", "android~remove_from_queue1")
                .put("udid", androidKey.androidId)
                .put("params", paramsObj)
        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }

        return obj.toString()
    }

    fun buildGetQueueDataRequest(table: Int): String {
        val obj = JSONObject()
        try {
            // The only request whose params hold nothing but a numeric table.
            val paramsObj = JSONObject().put("table", table)

            obj.put("stuff", "admin")
                .put("method", "get_queue_data")
                .put("id", "android~get_queue_data1")
                .put("udid", androidKey.androidId)
                .put("params", paramsObj)
        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }

        return obj.toString()
    }

    fun buildGetTableCountRequest(): String {
        val obj = JSONObject()
        try {
            // No table number is sent.
            val paramsObj = JSONObject()
                .put("table", "null")

            obj.put("stuff", "null")
                .put("method", "get_table_count")
                .put("id", "android~get_table_count1")
                .put("udid", androidKey.androidId)
                .put("params", paramsObj)

        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }

        return obj.toString()
    }
}
