package app.order

/**
 * The console's reply to an add, change or remove request, read by
 * JsonResponseParser.parseSongStatus: status is "add", "remove", "change" or "deny"; pitch is the
 * tone. error is the key of a refusal (song_in_blacklist, song_missing, ...), songId the code as
 * text.
 */
class OrderResult {
    var status: String? = null
    var code = 0
    var pitch = 0
    var temp = 0
    var reason: String? = null
    var error: String? = null
    var songId: String = ""

    val tone: Int
        get() = pitch

    fun e(): String? = status
}
