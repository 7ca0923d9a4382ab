/*
 * Turns each ApiService method into a Request built by the wrapper and runs it synchronously on
 * one of two OkHttpClient instances. Observable methods go through deferResponse, deferBoolean or
 * deferFallbackResponse, which wrap the build-and-execute step in defer so nothing is sent until
 * subscription, then apply applySchedulers. A null client surfaces as a NullPointerException
 * inside the Observable. The methods with plain return types run at once, catch any Throwable,
 * pass it to logThrowable and return null or false. The wrapper and both clients are fixed at
 * construction, and no other state is held.
 */
package api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import android.location.Location
import evolution.studio.evoclubuserseries.application.utils.applySchedulers
import evolution.studio.evoclubuserseries.application.utils.LogUtils.logThrowable
import model.item.CityItem
import model.item.StarItem
import okhttp3.Response
import okhttp3.OkHttpClient
import okhttp3.Request
import app.api.ApiService as ApiRequests
import app.song.SearchQuery
import app.song.SongEntry
import app.song.SongRecord
import app.song.UserProfile
import java.io.File
import java.util.Objects

/**
 * Most calls go through primaryClient; login, confirmToken and resetPasswordWithToken use
 * fallbackClient. The wrapper only builds the Request passed to a client.
 */
class ApiServiceImpl(
    private val wrapper: ApiRequests,
    private val fallbackClient: OkHttpClient?,
    private val primaryClient: OkHttpClient?
) : ApiService {

    /**
     * supplier is not called here; it runs inside the lambda handed to Observable.defer.
     */
    private fun <T> defer(supplier: () -> T): Observable<T> =
        (Observable.defer { justOrThrow(supplier) } as Observable<Any>).applySchedulers() as Observable<T>

    // Emits the supplied value, or fails with a NullPointerException when it is null.
    private fun <T> justOrThrow(supplier: () -> T): ObservableSource<T> =
        Observable.just(Objects.requireNonNull(supplier()))

    /**
     * Blocks the calling thread until the server replies, and a network failure throws out of
     * execute. The Response is returned open, so whoever receives it must close it.
     */
    private fun responseBody(client: OkHttpClient, call: () -> Request): Response {
        return client.newCall(call()).execute()
    }

    /**
     * True only when code is exactly 200; 201 or 204 give false.
     */
    private fun isOk(client: OkHttpClient, call: () -> Request): Boolean {
        // use closes the Response as soon as the code is read, so the boolean helpers never keep a
        // reply open. Failures from execute still propagate to the caller.
        return client.newCall(call()).execute().use { it.code == 200 }
    }

    /**
     * With no primaryClient the request is never built; the null then makes justOrThrow throw
     * NullPointerException, so the Observable fails rather than emitting null.
     */
    private fun deferResponse(callSupplier: () -> Request): Observable<Response?> = defer {
        (if (primaryClient == null) null else responseBody(primaryClient, callSupplier))
    }

    /**
     * Same null rule: no client fails the Observable, while a non-200 reply emits false.
     */
    private fun deferBoolean(callSupplier: () -> Request): Observable<Boolean?> = defer {
        (if (primaryClient == null) null else isOk(primaryClient, callSupplier))
    }

    /**
     * A missing fallbackClient fails the Observable just as deferResponse does.
     */
    private fun deferFallbackResponse(callSupplier: () -> Request): Observable<Response?> = defer {
        (if (fallbackClient == null) null else responseBody(fallbackClient, callSupplier))
    }

    /**
     * Returns null for two different causes: a missing primaryClient, or any thrown failure, which
     * is also logged. A non-200 reply is still returned as a Response, not null.
     */
    override fun fetchLatest(): Response? {
        return try {
            if (primaryClient == null) null else responseBody(primaryClient, { wrapper.getOrderHistory() })
        } catch (th: Throwable) {
            logThrowable(th)
            null
        }
    }

    /**
     * Same rule as fetchLatest: null for a missing client or for a logged failure.
     */
    override fun fetchCurrentUser(): Response? {
        return try {
            if (primaryClient == null) null else responseBody(primaryClient, { wrapper.getFavorites() })
        } catch (th: Throwable) {
            logThrowable(th)
            null
        }
    }

    /**
     * The elvis throw turns a missing client into a NullPointerException, so the catch below
     * handles it like a network error: it is logged, then false is returned. A 401 reply, for
     * example, gives false without any log, since isOk only compares the code.
     */
    override fun isLoggedIn(): Boolean {
        return try {
            (if (primaryClient == null) null else java.lang.Boolean.valueOf(isOk(primaryClient, { wrapper.ping() }))) ?: throw NullPointerException()
        } catch (th: Throwable) {
            logThrowable(th)
            false
        }
    }

    override fun fetchMedia(): Observable<Response?> = deferResponse { wrapper.getLastCatalogVersion() }

    override fun search(query: String): Observable<Response?> = deferResponse { wrapper.searchCities(query) }

    override fun fetchHome(): Observable<Response?> = deferResponse { wrapper.getBlacklist() }

    override fun fetchFavorites(): Observable<Response?> = deferResponse { wrapper.deletePhoto() }

    override fun fetchHistory(): Observable<Response?> = deferResponse { wrapper.getBanners() }

    /**
     * The credentials are captured by the lambda, and the login request is built only at
     * subscription and sent on fallbackClient. A missing fallbackClient fails this Observable even
     * when primaryClient is present.
     */
    override fun login(email: String, password: String): Observable<Response?> = deferFallbackResponse { wrapper.login(email, password) }

    override fun updateProfile(profile: UserProfile, password: String): Observable<Response?> = deferResponse { wrapper.registerUser(profile, password) }

    override fun addItem(item: CityItem): Observable<Response?> = deferResponse { wrapper.getClubsInCity(item) }

    override fun fetchById(index: Int): Observable<Response?> = deferResponse { wrapper.getPageByIndex(index) }

    override fun fetchItem(id: String): Observable<Response?> = deferResponse { wrapper.getPageById(id) }

    override fun fetchAllItems(): Observable<Response?> = deferResponse { wrapper.getCollections() }

    override fun submitRating(clubId: Int, star: StarItem, review: String): Observable<Response?> = deferResponse { wrapper.addClubReview(clubId, star, review) }

    /**
     * Unlike isLoggedIn, a missing client or an IO error fails this Observable instead of yielding
     * false. Only a completed reply is mapped to true or false.
     */
    override fun checkLogin(): Observable<Boolean?> = deferBoolean { wrapper.ping() }

    override fun refresh(): Observable<Response?> = deferResponse { wrapper.getProfile() }

    override fun verifyToken(token: String): Observable<Response?> = deferResponse { wrapper.deleteAccount(token) }

    override fun confirmToken(token: String): Observable<Response?> = deferFallbackResponse { wrapper.facebookLogin(token) }

    override fun resetPasswordWithToken(token: String, email: String): Observable<Response?> {
        return deferFallbackResponse { wrapper.vkLogin(token, email) }
    }

    override fun shareSong(song: String, artist: String, comment: String): Observable<Response?> = deferResponse { wrapper.addSongOrder(song, artist, comment) }

    override fun sendMessage(message: String): Observable<Response?> = deferResponse { wrapper.addReview(message) }

    override fun resetPassword(email: String): Observable<Response?> = deferResponse { wrapper.resendConfirmation(email) }

    /**
     * add is read inside the lambda, so the choice is made at subscription: true builds the
     * addFavorite request and false the removeFavorite request, both sent on primaryClient.
     */
    override fun setFavorite(favorite: SongRecord, add: Boolean): Observable<Response?> {
        return deferResponse { if (add) wrapper.addFavorite(favorite) else wrapper.removeFavorite(favorite) }
    }

    override fun updateLocation(location: Location): Observable<Response?> = deferResponse { wrapper.getNearbyClubs(location) }

    override fun checkEmail(email: String): Observable<Response?> = deferResponse { wrapper.restorePassword(email) }

    override fun updateSongOrder(songOrder: SongEntry): Observable<Response?> = deferResponse { wrapper.addOrderHistory(songOrder) }

    override fun fetchIfModified(eTag: String): Observable<Response?> = deferResponse { wrapper.getCollectionsIfChanged(eTag) }

    override fun fetchIfChanged(eTag: String): Observable<Response?> = deferResponse { wrapper.getBlacklistIfChanged(eTag) }

    /**
     * Blocks the caller's thread and follows the same null-on-failure handling as fetchLatest.
     */
    override fun postContentSync(content: String): Response? {
        return try {
            if (primaryClient == null) null else responseBody(primaryClient, { wrapper.syncFavorites(content) })
        } catch (th: Throwable) {
            logThrowable(th)
            null
        }
    }

    override fun uploadFile(file: File): Observable<Response?> = deferResponse { wrapper.uploadPhoto(file) }

    override fun searchByName(name: String): Observable<Response?> = deferResponse { wrapper.updateName(name) }

    /**
     * Because defer reruns its lambda for every subscriber, each subscription rebuilds and resends
     * the request, so subscribing twice sends the list twice.
     */
    override fun syncList(list: List<SearchQuery>): Observable<Response?> = deferResponse { wrapper.saveSearchHistory(list) }
}
