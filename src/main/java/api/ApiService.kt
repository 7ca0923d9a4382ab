package api

import io.reactivex.Observable
import android.location.Location
import model.item.CityItem
import model.item.StarItem
import okhttp3.Response
import app.song.SearchQuery
import app.song.SongEntry
import app.song.SongRecord
import app.song.UserProfile
import java.io.File

/**
 * Methods returning Observable hand back their work wrapped rather than run; in ApiServiceImpl the
 * request is built only when the wrapping lambda runs. The last four return a plain value and run
 * on the caller's thread.
 */
interface ApiService {
    /**
     * A null Response is declared possible, but the shown implementation fails the Observable instead of
     * emitting null.
     */
    fun search(query: String): Observable<Response?>
    fun fetchHome(): Observable<Response?>
    fun fetchFavorites(): Observable<Response?>
    fun fetchHistory(): Observable<Response?>
    fun login(email: String, password: String): Observable<Response?>
    fun confirmToken(token: String): Observable<Response?>
    fun verifyToken(token: String): Observable<Response?>
    fun resetPasswordWithToken(token: String, email: String): Observable<Response?>
    fun shareSong(song: String, artist: String, comment: String): Observable<Response?>
    fun sendMessage(message: String): Observable<Response?>
    fun refresh(): Observable<Response?>
    fun updateProfile(profile: UserProfile, password: String): Observable<Response?>
    fun addItem(item: CityItem): Observable<Response?>
    fun fetchItem(id: String): Observable<Response?>
    fun fetchById(index: Int): Observable<Response?>
    fun submitRating(clubId: Int, star: StarItem, review: String): Observable<Response?>
    fun syncList(list: List<SearchQuery>): Observable<Response?>
    fun setFavorite(favorite: SongRecord, add: Boolean): Observable<Response?>
    fun checkEmail(email: String): Observable<Response?>
    fun updateSongOrder(songOrder: SongEntry): Observable<Response?>
    fun searchByName(name: String): Observable<Response?>
    fun resetPassword(email: String): Observable<Response?>
    fun updateLocation(location: Location): Observable<Response?>
    fun fetchMedia(): Observable<Response?>
    fun fetchAllItems(): Observable<Response?>
    fun uploadFile(file: File): Observable<Response?>
    fun fetchIfChanged(eTag: String): Observable<Response?>
    fun fetchIfModified(eTag: String): Observable<Response?>
    fun checkLogin(): Observable<Boolean?>
    fun fetchCurrentUser(): Response?
    fun postContentSync(content: String): Response?
    fun fetchLatest(): Response?
    fun isLoggedIn(): Boolean
}
