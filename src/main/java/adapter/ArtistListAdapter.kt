/*
 * Backs a list of artists whose rows share one click listener and carry section titles taken from
 * artist names. submitArtists replaces the backing list, while buildSectionIndex builds the index
 * from whatever list it receives, so callers must pass both the same list to keep them in step.
 */
package adapter

import android.util.ArrayMap
import android.view.ViewGroup
import app.song.Artist
import app.adapter4.IndexedAdapter
import app.ui.song.ArtistItemViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout
import listener.ArtistClickListener

class ArtistListAdapter(private val clickListener: ArtistClickListener) :
    IndexedAdapter<ArtistItemViewHolder>() {

    private val artists = ArrayList<Artist>()

    override fun getSectionTitle(position: Int): String {
        if (!isIndexVisible()) return ""
        return artists.getOrNull(position)?.name?.let { getSectionKey(it) } ?: ""
    }

    override fun getItemCount(): Int = artists.size

    fun buildSectionIndex(list: List<Artist>) {
        val map = ArrayMap<String, Int>()
        val size = list.size
        for (position in 0 until size) {
            // Null artists or names are skipped, and only the first position of each key is kept:
            // keys A, A, B at positions 0, 1, 2 give {A=0, B=2}.
            val key = list.getOrNull(position)?.name?.let { getSectionKey(it) } ?: continue
            if (key !in map) map[key] = position
        }
        setSectionIndex(map)
    }

    fun submitArtists(list: List<Artist>) = apply {
        artists.clear()
        artists.addAll(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ArtistItemViewHolder(inflateLayout(parent, R.layout.item_artist, false))

    override fun onBindViewHolder(holder: ArtistItemViewHolder, position: Int) {
        val artist = artists.getOrNull(position) ?: return
        holder.bind(artist, clickListener)
        // Hiding the divider on the last row only leaves no line under the end of the list.
        holder.setDividerHidden(position == artists.lastIndex)
    }
}
