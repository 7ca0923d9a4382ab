/*
 * Lists genres and reports taps to a CollectionClickListener. A tap on the row at position 0 is
 * reported with a null genre. A genre whose sortOrder is 0 reports nothing. The showAllOption and
 * showCounts flags are passed unchanged to every GenreViewHolder bind.
 */
package app.adapter

import android.view.View
import android.view.ViewGroup
import app.adapter3.ListAdapter
import listener.CollectionClickListener
import app.song.SongCategory
import app.ui.song.GenreViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

class GenreAdapter(
    private val showAllOption: Boolean,
    private val showCounts: Boolean,
    private val genreCallback: CollectionClickListener<SongCategory?>
) : ListAdapter<SongCategory, GenreViewHolder>() {

    /**
     * The position is captured when the row is bound, so it is the row's position as of its last
     * bind.
     */
    private fun onGenreClick(genre: SongCategory, position: Int, view: View) {
        // A sortOrder of 0 makes the row ignore taps, even at position 0.
        if (genre.sortOrder == 0) {
            return
        }
        // The first entry stands for all genres
        genreCallback.onItemClick(if (position == 0) null else genre)
    }

    override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
        val genre = items.getOrNull(position) ?: return
        holder.bind(genre, showAllOption, showCounts) { onGenreClick(genre, position, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreViewHolder {
        return GenreViewHolder(parent.inflateLayout(R.layout.item_genre))
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
