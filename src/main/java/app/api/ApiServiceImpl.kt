/*
 * Turns each ApiService call into an OkHttp Request by choosing a path, encoding the arguments and
 * handing both to an ApiRequests builder, which adds the base URL and headers. Authorized GETs go
 * through onAuthGetRequest, queries go through getWithParams, and writes use multipart forms, a
 * url-encoded form or a JSON body. The server is not contacted here, so the returned Request must
 * still be executed by the caller.
 */
package app.api

import android.location.Location
import app.json2.ApiResponseParser
import app.routes.PageRoutes
import app.song.SearchQuery
import app.song.SongEntry
import app.song.SongRecord
import app.song.UserProfile
import java.io.File
import java.util.Locale
import model.item.CityItem
import model.item.StarItem
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * jsonConverter is used only to serialize search history; every other body is built here with
 * OkHttp builders.
 */
class ApiServiceImpl(
	private val jsonConverter: ApiResponseParser,
	private val builder: ApiRequests
) : ApiService {

	override fun getLastCatalogVersion(): Request {
		return builder.onAuthGetRequest("/api/catalog/version/last")
	}

	override fun getBanners(): Request {
		return builder.onAuthGetRequest("/api/banners")
	}

	/**
	 * The ETag becomes an If-None-Match header, so the server may reply 304 Not Modified when the
	 * collections have not changed.
	 */
	override fun getCollectionsIfChanged(eTag: String): Request {
		return builder.onAuthGetRequest("/api/collections", eTag)
	}

	override fun getCollections(): Request {
		return builder.onAuthGetRequest("/api/collections")
	}

	override fun getPageByIndex(index: Int): Request {
		// indexRoute() returns a function from page index to path, and the path it produces is
		// fetched with the usual authorized GET.
		val url = PageRoutes.indexRoute()(index)
		return builder.onAuthGetRequest(url)
	}

	override fun getPageById(id: String): Request {
		val url = PageRoutes.idRoute()(id)
		return builder.onAuthGetRequest(url)
	}

	override fun searchCities(query: String): Request {
		// Example: searchCities("Oslo") becomes /api/city?_format=json&search_query=Oslo, which
		// getWithParams then sends as an authorized GET.
		return builder.getWithParams("/api/city", listOf("search_query" to query))
	}

	override fun getClubsInCity(item: CityItem): Request {
		return builder.getWithParams("/api/clubs", listOf("city_id" to item.id.toString()))
	}

	override fun getNearbyClubs(location: Location): Request {
		// Shares /api/clubs with getClubsInCity, with the query parameters picking between city
		// and coordinates; each Double is sent in its toString form, such as 55.75.
		return builder.getWithParams(
			"/api/clubs", listOf(
				"lat" to location.latitude.toString(),
				"lon" to location.longitude.toString()
			)
		)
	}

	override fun getBlacklistIfChanged(eTag: String): Request {
		return builder.onAuthGetRequest("/api/blacklist", eTag)
	}

	override fun getBlacklist(): Request {
		return builder.onAuthGetRequest("/api/blacklist")
	}

	override fun ping(): Request {
		// getJson adds no Authorization or Accept-Language header, so ping goes out as a bare GET.
		return builder.getJson("/api/ping")
	}

	override fun registerUser(userProfile: UserProfile, password: String): Request {
		// Uses a url-encoded form, unlike the multipart bodies elsewhere, and postJson sends it
		// without an Authorization header.
		val body = FormBody.Builder()
			.add("name", userProfile.name)
			.add("email", userProfile.email)
			.add("password", password)
			.build()
		return builder.postJson("/api/user/add", body)
	}

	override fun deleteAccount(token: String): Request {
		// The token goes in the form body, while postAuthorized also adds the device bearer
		// header.
		return builder.postAuthorized("/api/user/delete", MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("token", token)
			.build())
	}

	override fun resendConfirmation(email: String): Request {
		// Locale.ROOT keeps the lowercasing the same on every device locale; login and
		// restorePassword send the email unchanged.
		val body = FormBody.Builder()
			.add("email", email.lowercase(Locale.ROOT))
			.build()
		return builder.postJson("/api/confirm_again", body)
	}

	override fun login(email: String, password: String): Request {
		// The credentials go in the _username and _password form fields, and no Authorization
		// header is added.
		return builder.postJson("/api/login_check", MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("_username", email)
			.addFormDataPart("_password", password)
			.build())
	}

	override fun vkLogin(token: String, email: String): Request {
		return builder.postJson("/api/vk_login", MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("token", token)
			.addFormDataPart("email", email)
			.build())
	}

	override fun facebookLogin(token: String): Request {
		return builder.postJson("/api/fb_login", MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("token", token)
			.build())
	}

	override fun restorePassword(email: String): Request {
		return builder.postJson("/api/password_restore", MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("email", email)
			.build())
	}

	override fun getProfile(): Request {
		return builder.onAuthGetRequest("/api/me")
	}

	override fun saveSearchHistory(list: List<SearchQuery>): Request {
		val bodyJson = jsonConverter.serializeSearchQueries(list)
		// Sent as UTF-8 JSON through postJsonAuthorized, which also sets a JSON Content-Type
		// header.
		val requestBody = bodyJson.toRequestBody("application/json; charset=utf-8".toMediaType())
		return builder.postJsonAuthorized("/api/search/history", requestBody)
	}

	override fun getOrderHistory(): Request {
		return builder.onAuthGetRequest("/api/order_history")
	}

	override fun addOrderHistory(songOrder: SongEntry): Request {
		return builder.postAuthorized("/api/order_history/add", MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("song_code", songOrder.songCode)
			.build())
	}

	override fun uploadPhoto(file: File): Request {
		// uploadPhoto, deletePhoto and updateName all POST to /api/me and differ only in the form
		// part they send; the file part carries the file name and no media type.
		return builder.postAuthorized("/api/me", MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("photo", file.name, file.asRequestBody())
			.build())
	}

	override fun deletePhoto(): Request {
		return builder.postAuthorized("/api/me", MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("delete_photo", "1")
			.build())
	}

	override fun updateName(name: String): Request {
		return builder.postAuthorized("/api/me", MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("name", name)
			.build())
	}

	override fun getFavorites(): Request {
		return builder.onAuthGetRequest("/api/song/favorite")
	}

	override fun addFavorite(favorite: SongRecord): Request {
		// Numeric fields are sent as decimal strings, and format_data carries the record's
		// settings as JSON from settingsToJson.
		return builder.postAuthorized("/api/song/favorite/add", MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("song_id", favorite.songId)
			.addFormDataPart("order", favorite.order.toString())
			.addFormDataPart("temp", favorite.temp.toString())
			.addFormDataPart("tone", favorite.tone.toString())
			.addFormDataPart("format_data", favorite.settingsToJson())
			.build())
	}

	override fun removeFavorite(favorite: SongRecord): Request {
		// Removal needs only song_id, while addFavorite also sends the ordering and playback
		// fields.
		return builder.postAuthorized("/api/song/favorite/remove", MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("song_id", favorite.songId)
			.build())
	}

	override fun syncFavorites(content: String): Request {
		// The content string is sent exactly as given, so the caller must supply valid JSON.
		val requestBody = content.toRequestBody("application/json; charset=utf-8".toMediaType())
		return builder.postJsonAuthorized("/api/song/favorite/sync", requestBody)
	}

	override fun addSongOrder(song: String, artist: String, comment: String): Request {
		return builder.postAuthorized("/api/new_song_order/add", MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("song", song)
			.addFormDataPart("artist", artist)
			.addFormDataPart("comment", comment)
			.build())
	}

	override fun addReview(message: String): Request {
        return builder.postAuthorized("/api/add_review", MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("message", message)
            .build())
	}

	override fun addClubReview(clubId: Int, star: StarItem, review: String): Request {
		// The rating is converted with toInt before being sent as text.
		return builder.postAuthorized("/api/add_club_review", MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("club_id", clubId.toString())
			.addFormDataPart("rating", star.rating.toInt().toString())
			.addFormDataPart("message", review)
			.build())
	}
}
