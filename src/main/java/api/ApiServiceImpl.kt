package api

import io.reactivex.Observable as e_2
import io.reactivex.ObservableSource as h_2
import android.location.Location
import evolution.studio.evoclubuserseries.application.utils.applySchedulers
import evolution.studio.evoclubuserseries.application.utils.LogUtils.logThrowable
import model.item.CityItem
import model.item.StarItem
import okhttp3.Response as b0_2
import okhttp3.OkHttpClient as x_2
import okhttp3.Request as z_2
import app.api.ApiService as ApiRequests
import app.song.SearchQuery
import app.song.SongEntry
import app.song.SongRecord
import app.song.UserProfile
import java.io.File
import java.util.Objects

/**
 * Most calls go through primaryClient; login, confirmToken and resetPasswordWithToken use
 * fallbackClient. The wrapper only builds the z_2 passed to a client.
 */
class ApiServiceImpl(
    private val wrapper: ApiRequests,
    private val fallbackClient: x_2?,
    private val primaryClient: x_2?
) : ApiService {

    /**
     * supplier is not called here; it runs inside the lambda handed to e_2.defer.
     */
    private fun <T> defer(supplier: () -> T): e_2<T> =
        (e_2.defer { justOrThrow(supplier) } as e_2<Any>).applySchedulers() as e_2<T>

    // Emits the supplied value, or fails with a NullPointerException when it is null.
    private fun <T> justOrThrow(supplier: () -> T): h_2<T> =
        e_2.just(Objects.requireNonNull(supplier()))

    /**
     * Nothing is caught here: exceptions reach the deferred stream or the try blocks of the
     * synchronous methods.
     */
    private fun responseBody(client: x_2, call: () -> z_2): b0_2 {
        return client.newCall(call()).execute()
    }

    /**
     * True only when code is exactly 200; 201 or 204 give false.
     */
    private fun isOk(client: x_2, call: () -> z_2): Boolean {
        return client.newCall(call()).execute().use { it.code == 200 }
    }

    /**
     * With no primaryClient the request is never built; the null then makes justOrThrow throw
     * NullPointerException, so the e_2 fails rather than emitting null.
     */
    private fun deferResponse(callSupplier: () -> z_2): e_2<b0_2?> = defer {
        (if (primaryClient == null) null else responseBody(primaryClient, callSupplier))
    }

    /**
     * Same null rule: no client fails the e_2, while a non-200 reply emits false.
     */
    private fun deferBoolean(callSupplier: () -> z_2): e_2<Boolean?> = defer {
        (if (primaryClient == null) null else isOk(primaryClient, callSupplier))
    }

    /**
     * A missing fallbackClient fails the e_2 just as deferResponse does.
     */
    private fun deferFallbackResponse(callSupplier: () -> z_2): e_2<b0_2?> = defer {
        (if (fallbackClient == null) null else responseBody(fallbackClient, callSupplier))
    }

    /**
     * Any Throwable is logged and turned into null, so a failure looks the same as having no
     * primaryClient.
     */
    override fun fetchLatest(): b0_2? {
        return try {
            if (primaryClient == null) null else responseBody(primaryClient, { wrapper.getOrderHistory() })
        } catch (th: Throwable) {
            logThrowable(th)
            null
        }
    }

    override fun fetchCurrentUser(): b0_2? {
        return try {
            if (primaryClient == null) null else responseBody(primaryClient, { wrapper.getFavorites() })
        } catch (th: Throwable) {
            logThrowable(th)
            null
        }
    }

    /**
     * A null client reaches the elvis, throws, is logged and gives false, the same answer as a
     * non-200 reply.
     */
    override fun isLoggedIn(): Boolean {
        return try {
            (if (primaryClient == null) null else java.lang.Boolean.valueOf(isOk(primaryClient, { wrapper.ping() }))) ?: throw NullPointerException()
        } catch (th: Throwable) {
            logThrowable(th)
            false
        }
    }

    override fun fetchMedia(): e_2<b0_2?> = deferResponse { wrapper.getLastCatalogVersion() }

    override fun search(query: String): e_2<b0_2?> = deferResponse { wrapper.searchCities(query) }

    override fun fetchHome(): e_2<b0_2?> = deferResponse { wrapper.getBlacklist() }

    override fun fetchFavorites(): e_2<b0_2?> = deferResponse { wrapper.deletePhoto() }

    override fun fetchHistory(): e_2<b0_2?> = deferResponse { wrapper.getBanners() }

    override fun login(email: String, password: String): e_2<b0_2?> = deferFallbackResponse { wrapper.login(email, password) }

    override fun updateProfile(profile: UserProfile, password: String): e_2<b0_2?> = deferResponse { wrapper.registerUser(profile, password) }

    override fun addItem(item: CityItem): e_2<b0_2?> = deferResponse { wrapper.getClubsInCity(item) }

    override fun fetchById(index: Int): e_2<b0_2?> = deferResponse { wrapper.getPageByIndex(index) }

    override fun fetchItem(id: String): e_2<b0_2?> = deferResponse { wrapper.getPageById(id) }

    override fun fetchAllItems(): e_2<b0_2?> = deferResponse { wrapper.getCollections() }

    override fun submitRating(clubId: Int, star: StarItem, review: String): e_2<b0_2?> = deferResponse { wrapper.addClubReview(clubId, star, review) }

    override fun checkLogin(): e_2<Boolean?> = deferBoolean { wrapper.ping() }

    override fun refresh(): e_2<b0_2?> = deferResponse { wrapper.getProfile() }

    override fun verifyToken(token: String): e_2<b0_2?> = deferResponse { wrapper.deleteAccount(token) }

    override fun confirmToken(token: String): e_2<b0_2?> = deferFallbackResponse { wrapper.facebookLogin(token) }

    override fun resetPasswordWithToken(token: String, email: String): e_2<b0_2?> {
        return deferFallbackResponse { wrapper.vkLogin(token, email) }
    }

    override fun shareSong(song: String, artist: String, comment: String): e_2<b0_2?> = deferResponse { wrapper.addSongOrder(song, artist, comment) }

    override fun sendMessage(message: String): e_2<b0_2?> = deferResponse { wrapper.addReview(message) }

    override fun resetPassword(email: String): e_2<b0_2?> = deferResponse { wrapper.resendConfirmation(email) }

    /**
     * add picks which request to build only when the supplier runs, not when setFavorite is
     * called.
     */
    override fun setFavorite(favorite: SongRecord, add: Boolean): e_2<b0_2?> {
        return deferResponse { if (add) wrapper.addFavorite(favorite) else wrapper.removeFavorite(favorite) }
    }

    override fun updateLocation(location: Location): e_2<b0_2?> = deferResponse { wrapper.getNearbyClubs(location) }

    override fun checkEmail(email: String): e_2<b0_2?> = deferResponse { wrapper.restorePassword(email) }

    override fun updateSongOrder(songOrder: SongEntry): e_2<b0_2?> = deferResponse { wrapper.addOrderHistory(songOrder) }

    override fun fetchIfModified(eTag: String): e_2<b0_2?> = deferResponse { wrapper.getCollectionsIfChanged(eTag) }

    override fun fetchIfChanged(eTag: String): e_2<b0_2?> = deferResponse { wrapper.getBlacklistIfChanged(eTag) }

    override fun postContentSync(content: String): b0_2? {
        return try {
            if (primaryClient == null) null else responseBody(primaryClient, { wrapper.syncFavorites(content) })
        } catch (th: Throwable) {
            logThrowable(th)
            null
        }
    }

    override fun uploadFile(file: File): e_2<b0_2?> = deferResponse { wrapper.uploadPhoto(file) }

    override fun searchByName(name: String): e_2<b0_2?> = deferResponse { wrapper.updateName(name) }

    override fun syncList(list: List<SearchQuery>): e_2<b0_2?> = deferResponse { wrapper.saveSearchHistory(list) }
}
