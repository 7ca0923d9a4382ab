package app.song.current

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.settings.SettingsStore
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import host.AppHost
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment

/**
 * The song card as the app reaches it, for the tests of its jobs: Main after the catalogue download,
 * the catalogue home's "all songs" list, a song row tapped (MainActivity.openSong).
 */
object SongCard {

    /** Main, with the catalogue downloaded and a guest signed in. */
    fun main(): MainActivity = AppHost.openMain()

    /** Runs the main looper until [value] gives non-null, and returns it; fails when the time runs out. */
    fun <T : Any> await(timeoutMs: Long = 30_000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            value()?.let { return it }
            AppHost.settle(50)
        }
        return value() ?: error("timed out")
    }

    /** The topmost fragment of this type in Main's container. */
    inline fun <reified F : Fragment> top(main: MainActivity): F? =
        main.supportFragmentManager.fragments.filterIsInstance<F>().lastOrNull()

    /** Opens the card of the song [title] from the catalogue home's all-songs list, once its header row is bound. */
    fun open(main: MainActivity, title: String): CurrentSongFragment {
        await { main.findViewById<View>(R.id.category_song_button) }.performClick()
        tapRow(await { main.findViewById<RecyclerView>(R.id.song_all_recycler)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }, title)
        return await { top<CurrentSongFragment>(main)?.takeIf { header(it) != null } }
    }

    /** Taps the row of [list] that shows [title], scrolling it into view. */
    fun tapRow(list: RecyclerView, title: String) {
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            AppHost.settle(50)
            val row = list.findViewHolderForAdapterPosition(position)?.itemView ?: continue
            if (title in texts(row)) {
                row.performClick()
                return
            }
        }
        error("no row shows $title")
    }

    /** The card's header row (song, keys, favourite, tempo/key and order buttons), once bound. */
    fun header(card: CurrentSongFragment): View? =
        card.view?.findViewById<RecyclerView>(R.id.song_current_recycler)?.findViewHolderForAdapterPosition(0)?.itemView

    /** The visible texts under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The song ids the backend stand-in holds as the signed-in guest's favourites. */
    fun serverFavorites(): Set<String> {
        val connection = URL(AppHost.backendUrl() + "/api/song/favorite").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer " + SettingsStore(RuntimeEnvironment.getApplication()).deviceId)
        val data = JSONObject(connection.inputStream.bufferedReader().readText()).getJSONArray("data")
        return (0 until data.length()).map { data.getJSONObject(it).get("song_id").toString() }.toSet()
    }
}
