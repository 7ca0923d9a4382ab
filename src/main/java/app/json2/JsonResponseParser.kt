/*
 * Turns server reply strings into Kotlin values, with one method per reply shape, each built on
 * org.json's JSONObject. Most parsers catch their errors and return a fallback instead of
 * throwing: false, null, 24, "overcrowded" or "ignore". So a missing field reads the same as a
 * real value equal to the fallback. parseChatMessage lets JSONException reach the caller, and
 * several parsers catch only JSONException, so other exceptions still propagate.
 */
package app.json2

import app.song.ChatMessage
import app.song.Console
import app.song.SongQueue
import app.state2.PhotoFormat
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import app.order.OrderResult

class JsonResponseParser {

    fun parseResultBoolean(message: String) = try {
        val jsonObject = JSONObject(message)
        val result = jsonObject.getBoolean("result")
        result
    } catch (e: Throwable) {
        LogUtils.logThrowable(e)
        false
    }

    fun parseParamsIsNull(message: String) = try {
        val jsonObject2 = JSONObject(message)
        // True only when params reads as the text null; a missing params key or bad JSON gives
        // false through the catch.
        val equals = jsonObject2.getString("params").equals("null")
        equals
    } catch (e: Throwable) {
        LogUtils.logThrowable(e)
        false
    }

    // Falls back to 24 when the count cannot be read
    fun parseCount(message: String) = try {
        val jsonObject = JSONObject(message)
        val i = jsonObject.getInt("count")
        i
    } catch (e: Throwable) {
        24
    }

    /**
     * An empty message returns null before any parsing, so nothing is logged for it.
     */
    fun parseCode(message: String) = if (message.isEmpty()) null else try {
        val jsonObject = JSONObject(message)
        val jsonObject2 = jsonObject.getJSONObject("params")
        val i = jsonObject2.getInt("code")
        i
    } catch (e2: Throwable) {
        LogUtils.logThrowable(e2)
        null
    }

    /**
     * Any parse failure or missing result key comes back as "overcrowded", which cannot be told
     * apart from a real overcrowded reply.
     */
    fun parseResult(message: String) = try {
        val jsonObject = JSONObject(message)
        val result = jsonObject.getString("result")
        result
    } catch (e2: Throwable) {
        LogUtils.logThrowable(e2)
        "overcrowded"
    }

    /**
     * One malformed entry discards the whole list: the JSONException ends the loop, and null is
     * returned rather than the entries parsed so far.
     */
    fun parseSongQueue(message: String): MutableList<SongQueue.Builder>? {
        return try {
            val arrayList = ArrayList<SongQueue.Builder>()
            val jsonObject = JSONObject(message)
            val resultArray = jsonObject.getJSONArray("result")
            val count = resultArray.length()
            for (i in 0 until count) {
                val jsonObj = resultArray.getJSONObject(i)
                val code = jsonObj.getInt("code")
                val table = jsonObj.getString("table")
                // back and crazy are 1/0 flags, and any other value, such as 2, reads as false.
                val back = jsonObj.getInt("back") == 1
                val crazy = jsonObj.getInt("crazy") == 1
                val temp = jsonObj.getInt("temp")
                val tone = jsonObj.getInt("tone")
                val time = jsonObj.getDouble("time")
                val type = jsonObj.getString("type")
                val songType = parseSongType(type)
                arrayList.add(
                    SongQueue.Builder(
                        code, table, back, crazy, temp, tone,
                        time, songType
                    )
                )
            }
            arrayList
        } catch (e2: JSONException) {
            LogUtils.logThrowable(e2)
            null
        }

    }

    /**
     * Matches case-insensitively, so lite and Lite both give LITE; any other text, including an
     * empty type, falls back to CDG.
     */
    private fun parseSongType(typeText: String): PhotoFormat {
        val result = typeText.uppercase(Locale.ROOT)

        return when {
            result == "LITE" -> PhotoFormat.LITE
            result == "PRO" -> PhotoFormat.PRO
            else -> PhotoFormat.CDG
        }
    }

    /**
     * Returns only the size of the result array, for example 3 for a three-element array; empty
     * input gives null without parsing.
     */
    fun parseResultCount(message: String) = if (message.isEmpty()) null
    else try {
        val jsonArray = JSONObject(message)
        val resultItem = jsonArray.getJSONArray("result")
        resultItem.length()
    } catch (e: JSONException) {
        LogUtils.logThrowable(e)
        null
    }

    fun parseSongStatus(message: String): OrderResult? = try {
        val jsonObject = JSONObject(message)
        val jsonObject2 = jsonObject.getJSONObject("result")
        val result = OrderResult()
        // A refused song carries an error key (song_in_blacklist, song_missing, ...) and its code.
        result.error = jsonObject2.optString("error").ifEmpty { null }
        // songId is the code read as text. It is set before the strict reads, so it survives their
        // failure.
        result.songId = jsonObject2.optString("code")
        try {
            // status, code, pitch and temp are read in order, and a failure keeps the fields
            // already set. For example, a reply with status but no code keeps status and then
            // tries reason.
            result.status = jsonObject2.getString("status")
            result.code = jsonObject2.getInt("code")
            result.pitch = jsonObject2.getInt("pitch")
            result.temp = jsonObject2.getInt("temp")
            result
        } catch (e: Throwable) {
            try {
                // reason is optional; if it is absent, the partly filled result is still returned.
                val string = jsonObject2.getString("reason")
                result.reason = string
            } catch (ignored: Throwable) {
            }
            result
        }
    } catch (e: Throwable) {
        LogUtils.logThrowable(e)
        null
    }

    /**
     * A missing id or bad JSON yields "ignore".
     */
    fun parseId(message: String) = try {
        val jsonObject = JSONObject(message)
        val string = jsonObject.getString("id")
        string
    } catch (e: Throwable) {
        LogUtils.logThrowable(e)
        "ignore"
    }

    @Throws(JSONException::class)
    fun parseChatMessage(message: String): ChatMessage? {
        // No chat message when both result and params are absent or JSON null; when both are
        // present, result is used.
        return if (JSONObject(message).isNull("result") &&
            JSONObject(message).isNull("params")
        ) null else {

            val jsonObject = JSONObject(message)
            val resultItem: JSONObject = if (jsonObject.isNull("result")) {
                JSONObject(message).getJSONObject("params")
            } else {
                JSONObject(message).getJSONObject("result")
            }
            val tableFrom = resultItem.getString("from")
            val tableTo = resultItem.getString("to")
            val tempMessage = resultItem.getString("text")

            ChatMessage(
                tableFrom,

                tableTo,

                tempMessage
            )
        }
    }

    fun parseServerInfo(message: String): Console? {
        return if (message.isEmpty()) null else {

            try {

                val jsonObject = JSONObject(message)
                val result = jsonObject.getJSONObject("result")
                val name = result.getString("name")
                val ip = result.getString("ip")


                // Without a type key, any reply with name and ip gives a Console; a missing name
                // or ip ends in the catch and returns null.
                if (result.has("type")) {

                    val type = result.getString("type")

                    // kebox and keboxclub consoles are ignored
                    when (type) {
                        "keboxclub" -> return null
                        "kebox" -> return null
                        "pro2" -> return Console(name, ip)
                        else -> return Console(name, ip)
                    }
                } else {

                    Console(name, ip)
                }

            } catch (e2: JSONException) {
                LogUtils.logThrowable(e2)
                null
            }
        }
    }
}
