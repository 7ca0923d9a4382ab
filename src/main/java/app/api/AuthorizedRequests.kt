/*
 * Builds OkHttp requests for the API by prefixing each path with a base taken from settings and
 * attaching headers. Most variants add a bearer Authorization header built from the stored device
 * id, plus no-cache and Accept-Language headers. getWithParams builds a query string and then
 * delegates to onAuthGetRequest. Settings are read each time a request is built, so changes apply
 * to later requests.
 */
package app.api

import app.settings.AppSettings
import okhttp3.Request
import okhttp3.RequestBody

class AuthorizedRequests(private val preferenceRepo: AppSettings) : ApiRequests {

	/**
	 * The path is appended to the playerName value with no separator, so every path must begin
	 * with '/'.
	 */
	private fun buildUrl(path: String): String {
		return "${preferenceRepo.playerName}$path"
	}

	override fun postJsonAuthorized(path: String, requestBody: RequestBody): Request {
		return Request.Builder()
			.url(buildUrl(path))
			.addHeader("Authorization", authorizationHeader())
			.addHeader("Cache-Control", "no-cache")
			.addHeader("Content-Type", "application/json")
			.addHeader("Accept-Language", preferenceRepo.appVersion!!)
			.post(requestBody)
			.build()
	}

	override fun postJson(path: String, requestBody: RequestBody): Request {
		return Request.Builder()
			.url(buildUrl(path))
			.addHeader("Accept-Language", preferenceRepo.appVersion!!)
			.post(requestBody)
			.build()
	}

	override fun getJson(path: String): Request {
		return Request.Builder()
			.url(buildUrl(path))
			.build()
	}

	override fun getWithParams(path: String, parameterList: List<Pair<String, String>>): Request {
		val query = buildString {
			// Every query starts with _format=json&; an empty list therefore leaves a trailing
			// '&'.
			append("?_format=json")
			append("&")
			parameterList.forEachIndexed { index, (key, value) ->
				append("$key=$value")
				if (index != parameterList.lastIndex) {
					append("&")
				}
			}
		}
		return onAuthGetRequest("$path$query")
	}

	override fun onAuthGetRequest(path: String, eTag: String?): Request {
		val builder = Request.Builder()
			.url(buildUrl(path))
			.addHeader("Authorization", authorizationHeader())
			.addHeader("Cache-Control", "no-cache")
			.addHeader("Accept-Language", preferenceRepo.appVersion!!)
		// With an ETag, the GET becomes conditional, and an unchanged resource can come back as
		// 304.
		if (eTag != null) {
			builder.addHeader("If-None-Match", eTag)
		}
		return builder.build()
	}

	override fun postAuthorized(path: String, requestBody: RequestBody): Request {
		return Request.Builder()
			.url(buildUrl(path))
			.addHeader("Authorization", authorizationHeader())
			.addHeader("Cache-Control", "no-cache")
			.addHeader("Accept-Language", preferenceRepo.appVersion!!)
			.post(requestBody)
			.build()
	}

	fun authorizationHeader(): String = "Bearer ${preferenceRepo.deviceId}"
}
