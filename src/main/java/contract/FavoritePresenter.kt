package contract

import app.presenter.view2.BaseView
import app.song.ToneSetting

/**
 * CurrentSongFragment's presenter (app.presenter.FavoriteSongPresenter): the song link, its favorite
 * record and the per-key tone settings. The fragment's names call the presenter's own members.
 */
interface FavoritePresenter : BaseView {
    fun loadSongByCode(code: String)
    fun loadSongLink(songId: String, artistId: String)
    fun onFavoriteDisabled()
    fun toggleFavorite()
    fun applySettings(favoriteSettings: ToneSetting)
    fun saveSong()

    fun loadSongById(songId: String, artistId: String) = loadSongLink(songId, artistId)
    fun reloadSong() = toggleFavorite()
    fun saveSettings(favoriteSettings: ToneSetting) = applySettings(favoriteSettings)
    fun showSongInfo() = saveSong()
    fun refreshPalette() = onFavoriteDisabled()
}
