/*
 * Tracks one song link and its favorite record. The two load methods observe a song from the
 * database, then loadFavorite observes the saved record and its settings and reports both to the
 * screen. toggleFavorite needs both fields, and applySettings needs only the favorite. Both write
 * changes locally, and toggling also writes to the server when the device is online. All
 * subscriptions go into disposables, and release clears both fields.
 */
package app.presenter

import api.ApiService
import app.detail.ItemListScreen
import app.settings.AppSettings
import app.song.SongLink
import app.song.ToneSetting
import contract.FavoritePresenter
import data.db.DatabaseRepository
import data.db.SavedItemsDao
import device.DeviceRepository
import evolution.studio.evoclubuserseries.application.utils.TimeUtils
import presenter.BasePresenter

/**
 * Loads a song link with its favorite record and keeps the favorite up to date
 * locally and on the server.
 */
class FavoriteSongPresenter(
	private val callback: ItemListScreen,
	private val preferenceRepo: AppSettings,
	private val dbRepo: DatabaseRepository,
	private val favoriteDbRepo: SavedItemsDao,
	private val deviceRepo: DeviceRepository,
	private val serverRepo: ApiService
) : BasePresenter(), FavoritePresenter {

	/**
	 * Null until a load emits and again after release. While either field is null, the actions
	 * return early.
	 */
	private var songLink: SongLink? = null
	private var favorite: app.song.SongRecord? = null

	override fun loadSongByCode(code: String) {
		disposables.add(dbRepo.observeAlbumDetail(code)
			.subscribe({
				loadFavorite(it)
			}) {
				handleError(it)
			})
	}

	override fun loadSongLink(songId: String, artistId: String) {
		disposables.add(dbRepo.observePlaylistItem(songId, artistId)
			.subscribe({
				loadFavorite(it)
			}) {
				handleError(it)
			})
	}

	override fun onFavoriteDisabled() {
		// Does nothing unless sound is enabled. Otherwise it turns autoplay off and clears the
		// screen's items.
		if (!preferenceRepo.isSoundEnabled) return
		preferenceRepo.setAutoPlay(false)
		callback.clearItems()
	}

	override fun toggleFavorite() {
		val songLink = this.songLink ?: return
		val favorite = this.favorite ?: return
		// Inverts the current selection, so a selected song is removed and an unselected one is
		// added.
		val isToBeAdded = !songLink.songDetails.song.isSelected
		callback.setLoading(isToBeAdded)
		val currentTime = TimeUtils.currentTimeSeconds()
		favorite.updatedAt = currentTime
		// deletedAt 0 marks the record as active. A removal stamps deletedAt with the same second
		// as updatedAt.
		favorite.deletedAt = if (isToBeAdded) 0L else currentTime
		// The screen gets the changed record before either write finishes.
		callback.showItem(favorite)
		disposables.add(favoriteDbRepo.updateSaved(favorite, isToBeAdded)
			.subscribe({
				// Operation completed.
			}) {
				logError(it)
			})
		// Offline, the local write still runs but the screen shows an error. A server failure also
		// shows an error, while a local write failure is only logged.
		if (deviceRepo.isOnline()) {
			disposables.add(serverRepo.setFavorite(favorite, isToBeAdded)
				.subscribe({
					// Favorite updated.
				}) {
					logError(it)
					callback.showError()
				})
		} else {
			callback.showError()
		}
	}

	override fun applySettings(favoriteSettings: ToneSetting) {
		val favorite = this.favorite ?: return
		// Temp and tone are copied onto the record, and the setting is appended, before the record
		// is persisted.
		favorite.temp = favoriteSettings.temp
		favorite.tone = favoriteSettings.tone
		favorite.updatedAt = TimeUtils.currentTimeSeconds()
		favorite.addSetting(favoriteSettings)
		disposables.add(favoriteDbRepo.observeIsSaved(favorite)
			.subscribe())
		callback.showItem(favorite)
	}

	override fun saveSong() {
		val songLink = this.songLink ?: return
		val song = songLink.songDetails.song
		val songInfoList = songLink.songDetails.songInfoList
		disposables.add(dbRepo.observeSongStatus(song)
			.subscribe({
				// The info list captured before the call is put back onto the rebuilt details, so
				// only the status part is replaced.
				songLink.songDetails = it.setSongInfoList(songInfoList).build()
				callback.onItemRemoved(songLink)
			}) {
				handleError(it)
			})
	}

	private fun loadFavorite(songLink: SongLink) {
		this.songLink = songLink
		val songId = songLink.songDetails.song.id
		disposables.add(favoriteDbRepo.observeSaved(songId)
			.subscribe({ favorite ->
				this.favorite = favorite
				// Settings are observed only after the record arrives, and the screen is told only
				// once both are present. Each record emission starts another settings
				// subscription.
				disposables.add(favoriteDbRepo.observeCollections(songId)
					.subscribe { items ->
						favorite.setSettings(items.toMutableList())
						callback.onItemUpdated(songLink, favorite)
					})
			}) {
				handleError(it)
			})
	}

	override fun release() {
		// Clearing the fields after the base release makes later actions return early.
		super.release()
		songLink = null
		favorite = null
	}

	/**
	 * Every load failure is logged and also switches the screen to its empty state.
	 */
	private fun handleError(error: Throwable) {
		logError(error)
		callback.showEmpty()
	}
}
