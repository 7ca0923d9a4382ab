/*
 * Lists the server calls the app can make, each returning a built OkHttp Request rather than
 * executing it, so the caller decides when to send it and how to parse the reply. Methods take
 * domain values such as song records, profiles, cities or locations and leave the wire encoding to
 * the implementation.
 */
package app.api

import android.location.Location
import app.song.SearchQuery
import app.song.SongEntry
import app.song.SongRecord
import app.song.UserProfile
import java.io.File
import model.item.CityItem
import model.item.StarItem
import okhttp3.Request

interface ApiService {
    fun addFavorite(favorite: SongRecord): Request
    fun addOrderHistory(songOrder: SongEntry): Request
    fun addReview(message: String): Request
    fun addClubReview(clubId: Int, star: StarItem, review: String): Request
    fun addSongOrder(song: String, artist: String, comment: String): Request
    fun deleteAccount(token: String): Request
    fun facebookLogin(token: String): Request
    fun getBanners(): Request
    fun getBlacklist(): Request
    /**
     * Pairs with getBlacklist: passing the ETag from an earlier reply lets the server answer that
     * nothing changed instead of resending the list, and getCollectionsIfChanged works the same
     * way.
     */
    fun getBlacklistIfChanged(eTag: String): Request
    fun getClubsInCity(item: CityItem): Request
    fun getCollections(): Request
    fun getCollectionsIfChanged(eTag: String): Request
    fun getFavorites(): Request
    fun getLastCatalogVersion(): Request
    fun getNearbyClubs(location: Location): Request
    fun getOrderHistory(): Request
    fun getPageById(id: String): Request
    fun getPageByIndex(index: Int): Request
    fun getProfile(): Request
    fun login(email: String, password: String): Request
    fun ping(): Request
    fun restorePassword(email: String): Request
    fun removeFavorite(favorite: SongRecord): Request
    fun resendConfirmation(email: String): Request
    fun saveSearchHistory(list: List<SearchQuery>): Request
    fun searchCities(query: String): Request
    /**
     * content is already serialized text, unlike the other methods, which take objects.
     */
    fun syncFavorites(content: String): Request
    fun updateName(name: String): Request
    fun uploadPhoto(file: File): Request
    fun deletePhoto(): Request
    fun vkLogin(token: String, email: String): Request
    fun registerUser(userProfile: UserProfile, password: String): Request
}
