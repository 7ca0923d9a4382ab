/*
 * Yields true for any response that parses as a JSON object. The content itself is ignored.
 */
package api.request

import org.json.JSONObject

open class BooleanRequest(method: String) : JsonRequest<Boolean>(method) {

    override fun parseResponse(r: JSONObject): Boolean {
        return true
    }
}
