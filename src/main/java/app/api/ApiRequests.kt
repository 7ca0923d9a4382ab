/*
 * Declares the request-building operations: authorized and plain JSON POSTs, plain and
 * parameterized GETs, and an authorized GET that can carry an ETag for a conditional fetch.
 */
package app.api

import okhttp3.Request
import okhttp3.RequestBody

interface ApiRequests {
    fun postJsonAuthorized(path: String, requestBody: RequestBody): Request
    fun postJson(path: String, requestBody: RequestBody): Request
    fun getJson(path: String): Request
    fun getWithParams(path: String, parameterList: List<Pair<String, String>>): Request
    fun onAuthGetRequest(path: String, eTag: String? = null): Request
    fun postAuthorized(path: String, requestBody: RequestBody): Request
}
