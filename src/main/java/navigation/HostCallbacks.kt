package navigation

import androidx.fragment.app.Fragment
import app.song.Artist
import app.song.Song
import app.ui.fragment.UpdateFragment
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow
import host.HostLifecycle
import listener.ArtistClickListener
import listener.SongResultListener

/**
 * What a screen asks of the activity that hosts it (MainActivity). Screens call the opening of a
 * screen under several names; all of them push the fragment as MainActivity.openScreen does. A
 * song or artist picked on a screen opens its page.
 */
interface HostCallbacks : SongResultListener, ArtistClickListener {

    fun openScreen(fragment: Fragment, isNeedAnimate: Boolean)

    /** The main presenter, as the queue screen and its dialogs reach it. */
    val player: HostLifecycle?

    fun openSong(song: Song)

    fun openArtist(artist: Artist)

    fun onSongPlay(song: Song, all: Int, low: Int, supp: Int)

    fun openFragment(fragment: Fragment, isNeedAnimate: Boolean) = openScreen(fragment, isNeedAnimate)

    fun navigateTo(fragment: Fragment, isNeedAnimate: Boolean) = openScreen(fragment, isNeedAnimate)

    fun navigate(fragment: Fragment, isNeedAnimate: Boolean) = openScreen(fragment, isNeedAnimate)

    fun showScreen(fragment: Fragment, isNeedAnimate: Boolean) = openScreen(fragment, isNeedAnimate)

    override fun onSongSelected(song: Song) = openSong(song)

    /** An update row picked in the updates list opens that update, as the /update/<id> deep link does. */
    fun openItem(item: ListRow.ItemRow) = openScreen(UpdateFragment.newInstance("", item.number), true)

    override fun onArtistClicked(artist: Artist) = openArtist(artist)

    fun updateSong(song: Song, availability: Int, gallery: Int, bookmark: Int) =
        onSongPlay(song, availability, gallery, bookmark)
}
