package api

import io.reactivex.Observable as e_2
import android.location.Location
import model.item.CityItem
import model.item.StarItem
import okhttp3.Response as b0_2
import app.song.SearchQuery
import app.song.SongEntry
import app.song.SongRecord
import app.song.UserProfile
import java.io.File

/**
 * Methods returning e_2 hand back their work wrapped rather than run; in ApiServiceImpl the
 * request is built only when the wrapping lambda runs. The last four return a plain value and run
 * on the caller's thread.
 */
interface ApiService {
    /**
     * A null b0_2 is declared possible, but the shown implementation fails the e_2 instead of
     * emitting null.
     */
    fun search(query: String): e_2<b0_2?>
    fun fetchHome(): e_2<b0_2?>
    fun fetchFavorites(): e_2<b0_2?>
    fun fetchHistory(): e_2<b0_2?>
    fun login(email: String, password: String): e_2<b0_2?>
    fun confirmToken(token: String): e_2<b0_2?>
    fun verifyToken(token: String): e_2<b0_2?>
    fun resetPasswordWithToken(token: String, email: String): e_2<b0_2?>
    fun shareSong(song: String, artist: String, comment: String): e_2<b0_2?>
    fun sendMessage(message: String): e_2<b0_2?>
    fun refresh(): e_2<b0_2?>
    fun updateProfile(profile: UserProfile, password: String): e_2<b0_2?>
    fun addItem(item: CityItem): e_2<b0_2?>
    fun fetchItem(id: String): e_2<b0_2?>
    fun fetchById(index: Int): e_2<b0_2?>
    fun submitRating(clubId: Int, star: StarItem, review: String): e_2<b0_2?>
    fun syncList(list: List<SearchQuery>): e_2<b0_2?>
    fun setFavorite(favorite: SongRecord, add: Boolean): e_2<b0_2?>
    fun checkEmail(email: String): e_2<b0_2?>
    fun updateSongOrder(songOrder: SongEntry): e_2<b0_2?>
    fun searchByName(name: String): e_2<b0_2?>
    fun resetPassword(email: String): e_2<b0_2?>
    fun updateLocation(location: Location): e_2<b0_2?>
    fun fetchMedia(): e_2<b0_2?>
    fun fetchAllItems(): e_2<b0_2?>
    fun uploadFile(file: File): e_2<b0_2?>
    fun fetchIfChanged(eTag: String): e_2<b0_2?>
    fun fetchIfModified(eTag: String): e_2<b0_2?>
    fun checkLogin(): e_2<Boolean?>
    fun fetchCurrentUser(): b0_2?
    fun postContentSync(content: String): b0_2?
    fun fetchLatest(): b0_2?
    fun isLoggedIn(): Boolean
}
